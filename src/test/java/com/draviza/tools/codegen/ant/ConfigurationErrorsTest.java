/*
 * Runs builds that each hold one configuration fault and checks that the failure message contains
 * the text expected for that fault. The valid source, the broken source and the three templates
 * are written once and shared by all the cases.
 */
package com.draviza.tools.codegen.ant;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Each check of the task fails the build with its own message.
 */
public class ConfigurationErrorsTest extends AntCase {

  private static final String TYPE = "type='reflect'";
  /**
   * A glob mapper, so todir templates pass the mapper check in cases that test something else.
   */
  private static final String MAPPER = "<mapper type='glob' from='*.java' to='*.txt'/>";

  @Test
  public void failsEachCheckWithItsOwnMessage() throws IOException {
    file( "src/com/x/A.java", "package com.x;\npublic class A {}\n" );
    // Has no class name, so reading this source fails and the message names it.
    file( "bad/com/x/Bad.java", "package com.x;\npublic class {\n" );
    file( "t.ftl", "${model.name}" );
    // Ends inside an interpolation, so it fails when loaded; merge.ftl loads but names an
    // undefined value, so it fails when written.
    file( "syntax.ftl", "${" );
    file( "merge.ftl", "${nothing.here}" );
    // Each row holds the task's attributes, the element body and a text the message must contain.
    final String[][] cases = {
        { TYPE, SOURCES + "<template todir='out'>" + MAPPER + "</template>",
            "missing attribute 'file' in 'template' element." },
        { TYPE, SOURCES + "<template file='t.ftl'/>", "attribute 'todir' xor 'tofile' mush be defined" },
        { TYPE, SOURCES + "<template file='t.ftl' todir='out' tofile='o.txt'>" + MAPPER + "</template>",
            "attributes 'todir' and 'tofile' cannot be defined together" },
        { TYPE, SOURCES + "<template file='t.ftl' todir='out'/>", "'mapper' or 'javamaper' element must be defined" },
        { TYPE, SOURCES + "<helper classname='java.lang.Object'/>", "missing attribute 'name' in 'helper' element." },
        { TYPE, SOURCES + "<helper name='h'/>", "missing attribute 'classname' in 'helper' element." },
        { TYPE, SOURCES + "<visitor classname='java.lang.Object'/>", "missing attribute 'name' in 'visitor' element." },
        { TYPE, SOURCES + "<visitor name='v'/>", "missing attribute 'classname' in 'visitor' element." },
        { TYPE, "<classpath path='src'/><template file='t.ftl' tofile='o.txt'/>",
            "at least one fileset element must be defined for input source." },
        { TYPE, "<fileset dir='src'/><template file='t.ftl' tofile='o.txt'/>", "element(s) 'classpath' must be defined." },
        { "type='velocity'", SOURCES, "type unknown: velocity. use [reflect]." },
        { TYPE, SOURCES + "<template file='syntax.ftl' tofile='o.txt'/>", "Could not load freemarker template" },
        { TYPE, SOURCES + "<template file='merge.ftl' todir='out'>" + MAPPER + "</template>",
            "\"com/x/A.java\": could not write file: com/x/A.txt" },
        { TYPE, "<fileset dir='bad'/><classpath path='bad'/><template file='t.ftl' tofile='o.txt'/>",
            "\"com/x/Bad.java\"" },
        { TYPE, SOURCES + "<helper name='h' classname='no.such.Helper'/><template file='t.ftl' tofile='o.txt'/>",
            "could not create helper: h" } };
    for( String[] c : cases ) {
      final String message = failure( c[0], c[1] );
      // Only containment is checked, so text wrapped around the expected one does not fail the
      // case.
      assertTrue( c[2] + " not in: " + message, message.contains( c[2] ) );
    }
  }

}
