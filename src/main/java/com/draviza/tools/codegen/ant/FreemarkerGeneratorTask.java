/*
 * Supplies the FreeMarker side of the generator task. Each template file is loaded through a
 * Configuration rooted at the file's own directory and decoded with the task's encoding. The model
 * map, extended with FreeMarker utilities and the locale string, is then rendered into the
 * caller's StringWriter.
 */
package com.draviza.tools.codegen.ant;

import com.draviza.tools.codegen.freemarker.FreemarkerUtilities;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.utility.SecurityUtilities;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class FreemarkerGeneratorTask extends AbstractCodeGeneratorTask<freemarker.template.Template> {

  /**
   * Defaults to the JVM's file.encoding property, read through FreeMarker's SecurityUtilities;
   * setEncoding overrides it from the build file.
   */
  String encoding = SecurityUtilities.getSystemProperty( "file.encoding" );

  /**
   * Sets the encoding to be used by Freemarker
   * 
   * @param encoding the encoding
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  @Override
  freemarker.template.Template loadTemplate(Template template) throws BuildException {
    freemarker.template.Template fmTemp = null;
    try {
      Configuration cfg = new Configuration();
      // Rooting the loader at the template's parent directory is what lets getTemplate below find
      // the template by its bare file name.
      cfg.setDirectoryForTemplateLoading( new File( template.getFile().getParent() ) );
      cfg.setObjectWrapper( new DefaultObjectWrapper() );

      fmTemp = cfg.getTemplate( template.getFile().getName(), encoding );
    } catch( Exception e ) {
      throw new BuildException( "Could not load freemarker template: " + template.getFile().getAbsoluteFile()
          + "Reason: " + e.getMessage(), e );
    }

    return fmTemp;
  }

  @Override
  void merge(freemarker.template.Template fmTemp, Map<String, Object> metadataMap, StringWriter writer) throws Exception {
    // These entries are written into the caller's map itself, so they remain in it after the call
    // returns.
    metadataMap.put( "fmkUtilities", new FreemarkerUtilities() );
    metadataMap.put( "locale", getLocale() );

    fmTemp.process( metadataMap, writer );
  }

}
