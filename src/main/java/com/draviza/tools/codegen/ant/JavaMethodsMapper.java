/*
 * Maps one Java source to one output name for each public method of the first class parsed from
 * it, so the generator task can write a separate file per method. The inherited map() supplies the
 * base output path. Its directory part is kept, its base name replaces [class] in the pattern, and
 * the capitalised method name replaces [method]. setSrcDir must be called before mapFileName,
 * because the source is parsed from srcDir on each call; the task sets it once per fileset.
 */
package com.draviza.tools.codegen.ant;

import com.draviza.tools.codegen.exception.CodegenException;
import com.draviza.tools.codegen.reflect.qdox7.JavaDocBuilder7;
import com.thoughtworks.qdox7.model.JavaClass;
import com.thoughtworks.qdox7.model.JavaMethod;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts a new pattern which consists in decomposing the class name and methods into independent
 * Java classes. Then the pattern includes the values "[class]" and "[method]" e.g.
 * "[class][method]"
 * 
 */
public class JavaMethodsMapper extends JavaMapper {

  private String pattern = "[class][method]";
  private File srcDir;

  private JavaDocBuilder7 builder7;

  public JavaMethodsMapper() {
    builder7 = new JavaDocBuilder7();
  }

  /**
   * Sets the new pattern
   * 
   * @param pattern
   */
  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  /**
   * Sets the source directory to lookup at the source classes
   * 
   * @param srcDir
   */
  public void setSrcDir(File srcDir) {
    this.srcDir = srcDir;
  }

  @Override
  public String[] mapFileName(String sourceFileName) {
    final String map = map( sourceFileName );
    if( map != null ) {

      if( srcDir == null ) {
        throw new CodegenException( "srcDir is not defined" );
      }

      // Adding 1 moves the index just past the last slash, or to 0 when there is none; e.g.
      // "a/b/Foo.java" gives first "a/b/" and destName "Foo".
      int sepIdx = map.lastIndexOf( "/" ) + 1;
      if( sepIdx == -1 ) {
        sepIdx = 0;
      }
      final int extIdx = map.lastIndexOf( "." );
      final String first = map.substring( 0, sepIdx );
      final String destName = map.substring( sepIdx, extIdx );

      // Processes sources
      try {
        File srcFile = new File( srcDir, sourceFileName );
        if( srcFile.getName().endsWith( ".java" ) ) {

          // Only the first class of the parsed source is used, and only its public methods yield
          // names, in the order qdox returns them.
          JavaClass clazz = builder7.addSource( srcFile ).getClasses()[0];
          JavaMethod[] methods = clazz.getMethods();
          List<String> maps = new ArrayList<String>();
          for( int i = 0; i < methods.length; i++ ) {
            if( methods[i].isPublic() ) {
              maps.add( applyPattern( first, destName, methods[i].getName() ) );
            }
          }

          return maps.toArray( new String[maps.size()] );
        } else {
          return null;
        }
      } catch( IOException e ) {
        throw new CodegenException( "could not read " + sourceFileName + " (" + e.getMessage() + ").", e );
      }

    }
    return null;
  }

  private String applyPattern(final String first, final String destName, String methodName) {
    // Upper-cases only the first character. With the default pattern, prefix "a/b/", class "Foo"
    // and method "save" give "a/b/FooSave.java".
    String metName = methodName.substring( 0, 1 ).toUpperCase() + methodName.substring( 1 );

    final StringBuilder sb = new StringBuilder();
    sb.append( first );
    sb.append( pattern.replace( "[class]", destName ).replace( "[method]", metName ) );
    sb.append( ".java" );

    return sb.toString();
  }

}
