package com.draviza.tools.codegen.ant;

import org.apache.tools.ant.util.GlobPatternMapper;

/**
 * A mapper whose "from" and "to" patterns hold one '*', which can give one output name per source.
 */
public class JavaMapper extends GlobPatternMapper {

  /**
   * Gets the single name the patterns give for the source name, or null when it does not match.
   * It uses the glob mapping itself, never a subclass's mapFileName.
   */
  public String map(String sourceFileName) {
    final String[] names = super.mapFileName( sourceFileName );
    return names == null ? null : names[0];
  }

}
