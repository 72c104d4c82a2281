/*
 * Calls FreemarkerUtilities.exec with argument lists that start with a utility method name.
 */
package com.draviza.tools.codegen.freemarker;

import freemarker.template.TemplateModelException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FreemarkerUtilitiesTest {

  private final FreemarkerUtilities f = new FreemarkerUtilities();

  @Test
  public void callsUtilitiesByNameWithConvertedArguments() throws Exception {
    // An empty list gives an error text, not an exception, and the string "3" is turned into the
    // int argument.
    assertEquals( "fmkUtilities error: missing parameters", f.exec( Collections.emptyList() ) );
    assertEquals( "abc", f.exec( Arrays.asList( "lengthCut", "abcdef", "3" ) ) );
    fails( "Unknown method 'nope': [nope]", "nope" );
    fails( "Wrong arguments number for method", "javaClass" );
    fails( "Wrong argument types in utilities method", "javaClass", 5 );
    fails( "Exception in utilities method", "rightCut", "a", "5" );
  }

  /**
   * Passes when exec throws a TemplateModelException whose message starts with the given text;
   * returning normally fails the test.
   */
  private void fails(String message, Object... arguments) {
    try {
      f.exec( Arrays.asList( arguments ) );
      fail( message );
    } catch( TemplateModelException x ) {
      assertTrue( x.getMessage(), x.getMessage().startsWith( message ) );
    }
  }

}
