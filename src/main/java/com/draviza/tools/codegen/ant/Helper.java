package com.draviza.tools.codegen.ant;

/**
 * The "helper" element: a class whose new instance is handed to the templates under a name.
 */
public class Helper {

  private String name;
  private String classname;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setClassname(String classname) {
    this.classname = classname;
  }

  public String getClassname() {
    return classname;
  }

}
