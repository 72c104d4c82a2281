/*
 * Runs ReflectCodeGenerator directly from Java on two sources written to a temporary folder. The
 * make set decides which sources are read, and every listed source still counts as known, so a
 * type that names it resolves.
 */
package com.draviza.tools.codegen;

import com.draviza.tools.codegen.exception.CodegenException;
import com.thoughtworks.qdox7.model.JavaClass;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The reader called from Java, as a library.
 */
public class ReflectCodeGeneratorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsTheMakeSetAndResolvesTheOtherSources() throws Exception {
    final File dir = tmp.newFolder( "src" );
    new File( dir, "a" ).mkdirs();
    Files.write( new File( dir, "a/A.java" ).toPath(),
        "package a;\npublic class A {\n  B b;\n}\n".getBytes( StandardCharsets.UTF_8 ) );
    Files.write( new File( dir, "a/B.java" ).toPath(), "package a;\npublic class B {}\n".getBytes( StandardCharsets.UTF_8 ) );
    final ReflectCodeGenerator reader = new ReflectCodeGenerator();
    // The arguments are the base directory, every source relative to it and the subset to read;
    // here A is read and B is only known.
    reader.setMakeSet( dir, new String[] { "a/A.java", "a/B.java" }, new String[] { "a/A.java" } );

    final JavaClass a = (JavaClass) reader.readInstance( new File( dir, "a/A.java" ) );
    assertEquals( "a.A", a.getFullyQualifiedName() );
    // B is outside the make set: its name is known, so the field type resolves, but it is not read.
    assertEquals( "a.B", a.getFields()[0].getType().getValue() );
    try {
      reader.readInstance( new File( dir, "a/B.java" ) );
      fail();
    } catch( CodegenException x ) {
      // The message holds the absolute path of the source asked for.
      assertEquals( "internal error, source not found: " + new File( dir, "a/B.java" ).getAbsoluteFile(), x.getMessage() );
    }
    // The keys are relative paths and include B, though only A is in the make set.
    assertEquals( "[a/A.java, a/B.java]", reader.readAll().keySet().toString() );
  }

}
