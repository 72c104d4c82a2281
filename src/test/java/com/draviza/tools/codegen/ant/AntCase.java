package com.draviza.tools.codegen.ant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.fail;

/**
 * Writes sources, templates and a build file into a temporary folder and runs the task there
 * through Ant, the way a user's build file does.
 */
public abstract class AntCase {

  /** The fileset and classpath most builds read. */
  static final String SOURCES = "<fileset dir='src'/><classpath path='src'/>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  File file(String path, String text) throws IOException {
    final File file = new File( tmp.getRoot(), path );
    file.getParentFile().mkdirs();
    Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
    return file;
  }

  String read(String path) throws IOException {
    return new String( Files.readAllBytes( new File( tmp.getRoot(), path ).toPath() ), StandardCharsets.UTF_8 );
  }

  /**
   * Runs {@code <fmgen attributes>body</fmgen>} from a build file that declares the task.
   */
  void generate(String attributes, String body) throws IOException {
    final File build = file( "build.xml", "<project default='gen'><taskdef name='fmgen' classname='"
        + FreemarkerGeneratorTask.class.getName() + "'/><target name='gen'><fmgen " + attributes + ">" + body
        + "</fmgen></target></project>" );
    final Project project = new Project();
    project.init();
    project.setBasedir( tmp.getRoot().getAbsolutePath() );
    ProjectHelper.configureProject( project, build );
    project.executeTarget( "gen" );
  }

  /**
   * Runs the build as {@link #generate} does and returns the message it fails with.
   */
  String failure(String attributes, String body) throws IOException {
    try {
      generate( attributes, body );
    } catch( BuildException x ) {
      return x.getMessage();
    }
    fail( "the build did not fail: " + body );
    return null;
  }

}
