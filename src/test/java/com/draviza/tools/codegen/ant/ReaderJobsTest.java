/*
 * Runs the reflect reader through Ant with a classpath of a source directory, the JUnit jar and a
 * directory of compiled classes, then checks how the model's types resolve against each.
 */
package com.draviza.tools.codegen.ant;

import java.io.File;
import java.io.IOException;

import javax.tools.ToolProvider;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The reader behind type="reflect": the classpath and the generic values, run from a build file.
 */
public class ReaderJobsTest extends AntCase {

  private String classpath;

  @Before
  public void sources() throws Exception {
    // Person extends Base from lib and has fields typed from java.util, the jar and the compiled
    // directory, plus a method with nested generic parameter types.
    file( "src/com/app/Person.java", "package com.app;\nimport java.util.*;\nimport com.lib.*;\nimport org.junit.*;\n"
        + "import com.tool.*;\npublic class Person extends Base {\n"
        + "  List<String> names;\n  Assert fromJar;\n  Tool fromDir;\n"
        + "  public void put(Map<Base, List<Tool>> tools) {}\n}\n" );
    // Other is in a second fileset only.
    file( "more/com/app/Other.java", "package com.app;\npublic class Other {}\n" );
    file( "lib/com/lib/Base.java", "package com.lib;\npublic class Base {\n  protected String hello;\n}\n" );
    // A compiled class that only the build's classpath holds.
    final File bin = new File( tmp.getRoot(), "bin" );
    bin.mkdirs();
    // Compiles Tool into bin, leaving its source outside every fileset and classpath entry.
    ToolProvider.getSystemJavaCompiler().run( null, null, null, "-d", bin.getPath(),
        file( "tool/com/tool/Tool.java", "package com.tool;\npublic class Tool {}\n" ).getPath() );
    classpath = "<classpath><pathelement location='lib'/><pathelement location='" + location( Assert.class )
        + "'/><pathelement location='bin'/></classpath>";
  }

  private static String location(Class<?> clazz) throws Exception {
    // The directory or jar that a class was loaded from.
    return new File( clazz.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
  }

  @Test
  public void resolvesAndReadsClassesOfTheClasspath() throws IOException {
    file( "t.ftl", "${model.superJavaClass.fullyQualifiedName}<#if model.name == 'Person'>"
        + " ${model.superJavaClass.fields[0].name}<#list model.fields as f> ${f.type.value}</#list>"
        + " ${utilities.getJavaClass('f', model.fields[2].type)}</#if>" );
    generate( "type='reflect'", "<fileset dir='src'/><fileset dir='more'/>" + classpath
        + "<template file='t.ftl' todir='out'><mapper type='glob' from='*.java' to='*.txt'/></template>" );

    // java.util is not in the classpath, so "List" stays as written.
    assertEquals( "com.lib.Base hello List org.junit.Assert "
        + "com.tool.Tool Tool", read( "out/com/app/Person.txt" ) );
    // A class with no extends clause gets java.lang.Object as its superclass.
    assertEquals( "java.lang.Object", read( "out/com/app/Other.txt" ) );
  }

  @Test
  public void givesGenericValues() throws IOException {
    file( "t.ftl", "${model.fields[0].type.genericValue} ${model.methods[0].parameters[0].type.genericValue}" );
    generate( "type='reflect'", "<fileset dir='src'/>" + classpath
        + "<template file='t.ftl' todir='out'><mapper type='glob' from='*.java' to='*.txt'/></template>" );

    // genericValue qualifies the type and each type argument, nested ones included, java.util
    // types as well.
    assertEquals( "java.util.List<java.lang.String> java.util.Map<com.lib.Base,java.util.List<com.tool.Tool>>",
        read( "out/com/app/Person.txt" ) );
  }

}
