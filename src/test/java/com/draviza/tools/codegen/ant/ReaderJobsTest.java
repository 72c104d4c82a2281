package com.draviza.tools.codegen.ant;

import com.draviza.tools.codegen.exception.CodegenException;

import java.io.File;
import java.io.IOException;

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
    file( "src/com/app/Person.java", "package com.app;\nimport java.util.*;\nimport com.lib.*;\nimport org.junit.*;\n"
        + "import com.draviza.tools.codegen.exception.*;\npublic class Person extends Base {\n"
        + "  List<String> names;\n  Assert fromJar;\n  CodegenException fromDir;\n"
        + "  public void put(Map<String, Integer> scores) {}\n}\n" );
    file( "more/com/app/Other.java", "package com.app;\npublic class Other {}\n" );
    file( "lib/com/lib/Base.java", "package com.lib;\npublic class Base {\n  protected String hello;\n}\n" );
    classpath = "<classpath><pathelement location='lib'/><pathelement location='" + location( Assert.class )
        + "'/><pathelement location='" + location( CodegenException.class ) + "'/></classpath>";
  }

  private static String location(Class<?> clazz) throws Exception {
    return new File( clazz.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
  }

  @Test
  public void resolvesAndReadsClassesOfTheClasspath() throws IOException {
    file( "t.ftl", "${model.superJavaClass.fullyQualifiedName}<#if model.name == 'Person'>"
        + " ${model.superJavaClass.fields[0].name}<#list model.fields as f> ${f.type.value}</#list>"
        + " ${utilities.getJavaClass('f', model.fields[1].type)}</#if>" );
    generate( "type='reflect'", "<fileset dir='src'/><fileset dir='more'/>" + classpath
        + "<template file='t.ftl' todir='out'><mapper type='glob' from='*.java' to='*.txt'/></template>" );

    // java.util is not in the classpath, so "List" stays as written.
    assertEquals( "com.lib.Base hello List org.junit.Assert "
        + "com.draviza.tools.codegen.exception.CodegenException Assert", read( "out/com/app/Person.txt" ) );
    assertEquals( "java.lang.Object", read( "out/com/app/Other.txt" ) );
  }

  @Test
  public void givesGenericValues() throws IOException {
    file( "t.ftl", "${model.fields[0].type.genericValue} ${model.methods[0].parameters[0].type.genericValue}" );
    generate( "type='reflect'", "<fileset dir='src'/>" + classpath
        + "<template file='t.ftl' todir='out'><mapper type='glob' from='*.java' to='*.txt'/></template>" );

    assertEquals( "java.util.List<java.lang.String> java.util.Map<java.lang.String,java.lang.Integer>",
        read( "out/com/app/Person.txt" ) );
  }

}
