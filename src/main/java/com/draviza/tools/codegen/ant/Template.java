package com.draviza.tools.codegen.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.types.Parameter;
import org.apache.tools.ant.util.FileNameMapper;

/**
 * The "template" element: the template file, where its output goes and its params.
 */
public class Template {

  private File file;
  private File todir;
  private String tofile;
  private boolean append = false;
  private boolean force = false;
  private Mapper mapper;
  private JavaMethodsMapper javaMapper;
  private List<Parameter> params = new ArrayList<Parameter>();

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public void setTodir(File todir) {
    this.todir = todir;
  }

  public File getTodir() {
    return todir;
  }

  /**
   * Ant resolves the file against the project's base directory, as it does for todir.
   */
  public void setTofile(File tofile) {
    this.tofile = tofile.getPath();
  }

  public String getTofile() {
    return tofile;
  }

  public void setAppend(boolean append) {
    this.append = append;
  }

  public boolean isAppend() {
    return append;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

  public boolean isForce() {
    return force;
  }

  /**
   * Called by ant for the nested "mapper" element.
   */
  public void addMapper(Mapper mapper) {
    this.mapper = mapper;
  }

  /**
   * Called by ant for the nested "javamapper" element.
   */
  public void addJavamapper(JavaMethodsMapper javaMapper) {
    this.javaMapper = javaMapper;
  }

  /**
   * Called by ant for each nested "param" element.
   */
  public void addParam(Parameter param) {
    params.add( param );
  }

  /**
   * Gets the mapper of the output names in todir mode, or null when none was given.
   */
  public FileNameMapper getFileNameMapper() {
    if( javaMapper != null ) {
      return javaMapper;
    }
    return mapper == null ? null : mapper.getImplementation();
  }

  /**
   * Gets the params by name, in build file order.
   */
  public Map<String, String> paramMap() {
    final Map<String, String> map = new LinkedHashMap<String, String>();
    for( Parameter param : params ) {
      map.put( param.getName(), param.getValue() );
    }
    return map;
  }

}
