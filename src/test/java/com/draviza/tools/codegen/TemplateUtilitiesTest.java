/*
 * Calls TemplateUtilities directly on ordinary, empty, null and out-of-range input; the fails
 * helper expects each failure as a CodegenException with an exact message.
 */
package com.draviza.tools.codegen;

import com.draviza.tools.codegen.exception.CodegenException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class TemplateUtilitiesTest {

  private final TemplateUtilities u = new TemplateUtilities();

  @Test
  public void namesFromFilesAndPackages() {
    // Backslashes separate directories too, and the file name is dropped; a bare file name has the
    // empty package.
    assertEquals( "com.a", u.javaPackage( "com\\a\\B.java" ) );
    assertEquals( "", u.javaPackage( "B.java" ) );
    // B.gen.java gives B, not B.gen.
    assertEquals( "B", u.javaClass( "com/a/B.gen.java" ) );
    assertEquals( "com.a", u.javaFatherPackage( "com.a.b" ) );
    assertEquals( "com", u.javaFatherPackage( "com" ) );
    assertEquals( "Map", u.classNameFromPackage( "java.util.Map" ) );
    fails( () -> u.javaClass( null ), "javaClass: filename can't be null" );
  }

  @Test
  public void cutsAndTheirErrors() {
    // rightCut drops n characters from the end and leftCut from the start; n equal to the length
    // leaves nothing.
    assertEquals( "ab", u.rightCut( "abc", 1 ) );
    assertEquals( "", u.rightCut( "abc", 3 ) );
    assertEquals( "bc", u.leftCut( "abc", 1 ) );
    // lengthCut keeps at most n leading characters and passes a shorter string or null through.
    assertEquals( "ab", u.lengthCut( "abc", 2 ) );
    assertEquals( "abc", u.lengthCut( "abc", 5 ) );
    assertNull( u.lengthCut( null, 1 ) );
    fails( () -> u.rightCut( null, 1 ), "rightCut: string can't be null" );
    fails( () -> u.rightCut( "a", -1 ), "rightCut: parameter can't be negative. n: -1" );
    fails( () -> u.rightCut( "a", 2 ), "rightCut: parameter must not be greater than string length. String: 'a', n: 2" );
    fails( () -> u.leftCut( null, 1 ), "leftCut: string can't be null" );
    fails( () -> u.leftCut( "a", -1 ), "leftCut: parameter can't be negative. n: -1" );
    fails( () -> u.leftCut( "a", 2 ), "leftCut: parameter must not be greater than string length. String: 'a', n: 2" );
    // A negative n fails even for a null string, so that check comes first.
    fails( () -> u.lengthCut( null, -1 ), "lengthCut: parameter can't be negative. n: -1" );
  }

  @Test
  public void wrapsAndUnwrapsPrimitives() {
    assertEquals( "Boolean.TRUE", u.wrapIfPrimitive( "boolean", "true" ) );
    // An expression other than a literal is wrapped in a conditional between the two constants.
    assertEquals( "( (x > 0) ? Boolean.TRUE : Boolean.FALSE )", u.wrapIfPrimitive( "boolean", "x > 0" ) );
    assertEquals( "Integer.valueOf(5)", u.wrapIfPrimitive( "int", "5" ) );
    assertEquals( "x", u.wrapIfPrimitive( "Integer", "x" ) );
    // The map entry is cast to the wrapper and unwrapped, with the default when it is null; a
    // non-primitive type only gets the cast.
    assertEquals( "(m.get(k) == null) ? 0 : ((Integer)m.get(k)).intValue()", u.primitiveFromMap( "int", "m.get(k)", "0" ) );
    assertEquals( "(String)m.get(k)", u.primitiveFromMap( "String", "m.get(k)", "x" ) );
    assertEquals( "x.intValue()", u.unwrapIfprimitive( "int", "x" ) );
    assertEquals( "x", u.unwrapIfprimitive( "String", "x" ) );
  }

  @Test
  public void tellsCollectionsByNameAndImports() {
    final List<String> none = Collections.emptyList();
    // A qualified java.util name needs no import; a simple name needs java.util.* or the exact
    // import.
    assertEquals( "List", u.whichCollection( "java.util.List", none ) );
    assertNull( u.whichCollection( "List", none ) );
    assertEquals( "Set", u.whichCollection( "Set", Arrays.asList( "java.io.*", "java.util.*" ) ) );
    assertEquals( "Collection", u.whichCollection( "Collection", Arrays.asList( "java.util.Collection" ) ) );
    // Another package's List, and ArrayList, give null.
    assertNull( u.whichCollection( "List", Arrays.asList( "java.awt.List" ) ) );
    assertNull( u.whichCollection( "ArrayList", Arrays.asList( "java.util.*" ) ) );
  }

  @Test
  public void splitsAndRewritesComments() throws Exception {
    // Lines break before each tag and start with '* '; removeTag drops those beginning with the
    // tag.
    final List<String> lines = u.splitComment( "Texto @param a x" );
    assertEquals( Arrays.asList( "* Texto ", "* @param a x" ), lines );
    assertEquals( Arrays.asList( "* Texto " ), u.removeTag( lines, "@param" ) );
    // Comment markers are removed and each line gets the prefix; lines of a multi-line comment
    // each end with a line separator.
    assertEquals( "#  x", u.toShellComment( "# ", "// x" ) );
    assertEquals( "# One" + System.lineSeparator() + "#  two " + System.lineSeparator(),
        u.toShellComment( "# ", "/**\nOne\n two */" ) );
  }

  @Test
  public void trimsOneSide() {
    assertEquals( "a ", u.leftTrim( "  a " ) );
    assertEquals( "  a", u.rightTrim( "  a " ) );
    assertEquals( "", u.rightTrim( "  " ) );
    assertNull( u.leftTrim( null ) );
  }

  @Test
  public void readFileFailsOnAMissingFile() {
    fails( () -> u.readFile( "/no/such/file" ), "file not found:'/no/such/file'" );
  }

  private static void fails(Runnable call, String message) {
    try {
      call.run();
      fail( message );
    } catch( CodegenException x ) {
      assertEquals( message, x.getMessage() );
    }
  }

}
