package com.draviza.tools.codegen.ant;

import java.util.HashMap;
import java.util.Map;

/**
 * Store the instance or model to be used along the templates and helpers.
 */
public class Model {

  private Object model;
  private String filename;
  /**
   * A shallow copy, so later changes to the caller's map do not reach this model.
   */
  private Map helpers = new HashMap();

  public Model(String filename, Object model, Map helpers) {
    this.filename = filename;
    this.model = model;
    // A null helper map leaves the model with an empty one.
    if( helpers != null ) {
      this.helpers.putAll( helpers );
    }
  }

  /**
   * Gets model instance.
   */
  public Object getModel() {
    return model;
  }

  /**
   * Gets the filename associated to this model
   */
  public String getFilename() {
    return filename;
  }

  /**
   * Get all helpers in the complete tree.
   */
  public Map getHelpers() {
    return helpers;
  }

}
