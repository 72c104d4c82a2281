/*
 * Runs the reflect task on two sources written before each test and reads back what the templates
 * wrote: one output per source, for all sources and per public method, the up-to-date rules with
 * force and append, the utilities, the encoding and the locale.
 */
package com.draviza.tools.codegen.ant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The generation jobs, each run from a build file.
 */
public class GenerationTest extends AntCase {

  @Before
  public void sources() throws IOException {
    // Person has two public methods and a package-private one that the per-method outputs skip;
    // Address has one getter.
    file( "src/com/x/Person.java", "package com.x;\nimport java.util.*;\npublic class Person {\n"
        + "  private List<String> names;\n  public String getName() { return null; }\n"
        + "  public void put(Map<String, Integer> scores) {}\n  void hidden() {}\n}\n" );
    file( "src/com/x/Address.java", "package com.x;\npublic class Address {\n"
        + "  public String getCity() { return null; }\n}\n" );
  }

  @Test
  public void writesOneOutputPerSourceWithParamsAndHelpers() throws IOException {
    // Prints the values a per-source template gets: model, both file names, a param, a helper
    // call, locale and template path.
    final File template = file( "t.ftl", "${model.name}|${source.filename}|${destination.filename}|${params.who}"
        + "|${helpers.u.javaClass(source.filename)}|${locale}|${source.template}" );
    generate( "type='reflect'", SOURCES + "<helper name='u' classname='com.draviza.tools.codegen.TemplateUtilities'/>"
        + "<template file='t.ftl' todir='out'><mapper type='glob' from='*.java' to='gen/*.txt'/>"
        + "<param name='who' value='me'/></template>" );

    // The destination is the mapper's result relative to todir; the locale, not set in this build,
    // comes out as en.
    assertEquals( "Person|com/x/Person.java|gen/com/x/Person.txt|me|Person|en|" + template.getAbsolutePath(),
        read( "out/gen/com/x/Person.txt" ) );
    assertEquals( "Address", read( "out/gen/com/x/Address.txt" ).split( "\\|" )[0] );
  }

  @Test
  public void writesOneOutputFromAllSources() throws IOException {
    // models has an entry per source with its relative file name, model and helpers, sorted here
    // to fix the order; no helper is declared, so each size is 0.
    file( "t.ftl", "<#list models?sort_by('filename') as m>${m.filename}=${m.model.name}:${m.helpers?size};</#list>" );
    generate( "type='reflect'", SOURCES + "<template file='t.ftl' tofile='out/all.txt'/>" );

    assertEquals( "com/x/Address.java=Address:0;com/x/Person.java=Person:0;", read( "out/all.txt" ) );
  }

  @Test
  public void writesOneOutputPerPublicMethod() throws IOException {
    // methodNumber indexes the public methods, and each output name puts the method, first letter
    // raised, before the class.
    file( "t.ftl", "${model.name}.${model.methods?filter(m -> m.public)[methodNumber].name}" );
    generate( "type='reflect'", SOURCES + "<template file='t.ftl' todir='out'>"
        + "<javamapper from='*.java' to='*.java' pattern='[method]Of[class]' srcdir='src'/></template>" );

    assertEquals( "Person.getName", read( "out/com/x/GetNameOfPerson.java" ) );
    assertEquals( "Person.put", read( "out/com/x/PutOfPerson.java" ) );
    assertEquals( "Address.getCity", read( "out/com/x/GetCityOfAddress.java" ) );
    assertFalse( new File( tmp.getRoot(), "out/com/x/HiddenOfPerson.java" ).exists() );

    // A source newer than its output is written again, also with no srcdir given.
    final long now = System.currentTimeMillis();
    // The sources, written just before, are newer than this output, and the template is older than
    // both.
    new File( tmp.getRoot(), "t.ftl" ).setLastModified( now - 20000 );
    file( "out/com/x/GetCityOfAddress.java", "old" ).setLastModified( now - 10000 );
    generate( "type='reflect'", SOURCES + "<template file='t.ftl' todir='out'>"
        + "<javamapper from='*.java' to='*.java' pattern='[method]Of[class]'/></template>" );
    assertEquals( "Address.getCity", read( "out/com/x/GetCityOfAddress.java" ) );
  }

  @Test
  public void writesAgainOnlyWhatIsOutOfDate() throws IOException {
    final File template = file( "t.ftl", "${model.name}" );
    final String body = SOURCES + "<template file='t.ftl' todir='out' %s><mapper type='glob' from='*.java' to='*.txt'/>"
        + "</template>";
    generate( "type='reflect'", String.format( body, "" ) );
    final long now = System.currentTimeMillis();

    // An output newer than both its source and the template is left as it is.
    touch( "kept", now + 10000 );
    generate( "type='reflect'", String.format( body, "" ) );
    assertEquals( "kept", read( "out/com/x/Person.txt" ) );

    // A template newer than the output makes it be written again.
    template.setLastModified( now + 20000 );
    generate( "type='reflect'", String.format( body, "" ) );
    assertEquals( "Person", read( "out/com/x/Person.txt" ) );

    touch( "kept", now + 30000 );
    // Likewise a source newer than the output.
    new File( tmp.getRoot(), "src/com/x/Person.java" ).setLastModified( now + 40000 );
    generate( "type='reflect'", String.format( body, "" ) );
    assertEquals( "Person", read( "out/com/x/Person.txt" ) );

    touch( "kept", now + 50000 );
    // force writes although the output is newest.
    generate( "type='reflect'", String.format( body, "force='true'" ) );
    assertEquals( "Person", read( "out/com/x/Person.txt" ) );

    // The template and source times are still ahead of the output just written, so this run writes
    // too, and append puts the new text after the old.
    generate( "type='reflect'", String.format( body, "append='true'" ) );
    assertEquals( "PersonPerson", read( "out/com/x/Person.txt" ) );
  }

  private void touch(String text, long time) throws IOException {
    file( "out/com/x/Person.txt", text ).setLastModified( time );
  }

  @Test
  public void givesTemplateUtilities() throws IOException {
    // fmkUtilities calls a utility by name with the rest as arguments, turning '2' into a number;
    // with no arguments it yields an error text.
    file( "t.ftl", "${utilities.javaPackage(source.filename)} ${fmkUtilities('firstToUpperCase', model.name)}"
        + " ${fmkUtilities('lengthCut', 'abcdef', '2')} ${fmkUtilities()}" );
    generate( "type='reflect'", "<fileset dir='src' includes='**/Person.java'/><classpath path='src'/>"
        + "<template file='t.ftl' todir='out'><mapper type='glob' from='*.java' to='*.txt'/></template>" );

    assertEquals( "com.x Person ab fmkUtilities error: missing parameters", read( "out/com/x/Person.txt" ) );
  }

  @Test
  public void readsTemplateInItsEncodingAndHandsOnTheLocale() throws IOException {
    // The template is stored in UTF-16, as the encoding attribute says.
    Files.write( new File( tmp.getRoot(), "t.ftl" ).toPath(),
        "${models?size} ${locale}".getBytes( StandardCharsets.UTF_16 ) );
    generate( "type='reflect' encoding='UTF-16' locale='fr_FR'", SOURCES
        + "<visitor name='v' classname='com.x.Visitor'/>"
        + "<template file='t.ftl' tofile='out/one.txt'/>" );

    // Both sources count as models, and the locale is handed on.
    assertEquals( "2 fr_FR", read( "out/one.txt" ) );
  }

}
