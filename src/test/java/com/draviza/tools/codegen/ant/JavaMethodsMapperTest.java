/*
 * Uses JavaMethodsMapper directly on one source with public, protected and private methods.
 */
package com.draviza.tools.codegen.ant;

import com.draviza.tools.codegen.exception.CodegenException;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class JavaMethodsMapperTest extends AntCase {

  @Test
  public void mapsPublicMethodsOfMatchingSourcesOnly() throws Exception {
    final File src = file( "src/p/Shape.java", "package p;\npublic class Shape {\n  public int area() { return 0; }\n"
        + "  protected void grow() {}\n  private void hide() {}\n  public void area(int scale) {}\n}\n" ).getParentFile()
        .getParentFile();
    final JavaMethodsMapper mapper = new JavaMethodsMapper();
    mapper.setFrom( "*.java" );
    mapper.setTo( "gen/*.txt" );
    // Mapping fails before the source directory is set.
    try {
      mapper.mapFileName( "p/Shape.java" );
      fail();
    } catch( CodegenException x ) {
      assertEquals( "srcDir is not defined", x.getMessage() );
    }
    mapper.setSrcDir( src );
    mapper.setPattern( "[method]_[class]" );

    // There is one name per public method, overloads included, so the two area methods give the
    // same name; the other methods give none.
    assertEquals( "[gen/p/Area_Shape.java, gen/p/Area_Shape.java]", Arrays.toString( mapper.mapFileName( "p/Shape.java" ) ) );
    // A name that the from pattern does not match gives null.
    assertNull( mapper.mapFileName( "p/Shape.txt" ) );
  }

}
