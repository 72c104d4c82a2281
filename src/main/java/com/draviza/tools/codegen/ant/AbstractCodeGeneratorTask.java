package com.draviza.tools.codegen.ant;

import com.draviza.tools.codegen.CodeGenerator;
import com.draviza.tools.codegen.ReflectCodeGenerator;
import com.draviza.tools.codegen.TemplateUtilities;
import com.draviza.tools.codegen.exception.CodegenException;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.SourceFileScanner;

/**
 * Base, strategy neutral, Ant task for code generation.
 * 
 */
public abstract class AbstractCodeGeneratorTask<T> extends Task {

  /**
   * Set to the wall-clock time in milliseconds at the start of each execute call.
   */
  long initTimestamp = 0;

  /**
   * One entry per fileset element, in build-file order. scanSourceFileSet and getSrcDirList both
   * walk this list, so their results pair up by index.
   */
  List<FileSet> sources = new ArrayList<FileSet>( 0 );

  String type = null;

  File file = null;

  String clazz = null;

  File classpath = null;

  List<Template> templates = new ArrayList<Template>( 0 );

  /**
   * Only the last classpath sub-element is kept, because addConfiguredClasspath replaces the value
   * instead of merging it. It is required when type is "reflect".
   */
  Path classpaths = null;

  /**
   * The freemarker locale used at runtime, for example when formatting in number, dates, etc. It
   * uses the locales format given in the {@link java.util.Locale#toString()} method. Defaults to
   * "en";
   */
  String locale = "en";

  /**
   * Optional Build Directory
   */
  File buildDir = null;

  List<Visitor> visitors = new LinkedList<Visitor>();
  /**
   * Each helper is instantiated again by putHelpers for every merge and keyed by its name.
   */
  List<Helper> helpers = new LinkedList<Helper>();

  /**
   * Sets model type. To handle input model a code generator for this type is needed. If no
   * generator exists for type, a BuildException will be thrown when executing.
   * Currently the only supported type is 'reflect'.
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * Sets a file source that will be used by generator to generate the model.
   */
  public void setFile(File file) {
    this.file = file;
  }

  /**
   * Sets build directory
   * 
   * @param buildDir
   */
  public void setBuilddir(File buildDir) {
    this.buildDir = buildDir;
  }

  /**
   * Sets model class name for which the model will be generated. If type is 'reflect', then the
   * class attribute is the fully qualified name of the Java class.
   */
  public void setClass(String clazz) {
    this.clazz = clazz;
  }

  /**
   * Sets the classpath for some generators. Furthermore generator's semantic of this attribute
   * depends on generator's type. For example, if type is 'reflect', then the class attribute means
   * The full classpath to be used by generator to load the java classes.
   */

  public void setClaspath(File classpath) {
    this.classpath = classpath;
  }

  /**
   * Value of attribute "locale" that will be used by the template at runtime
   * 
   * @param locale The locale's format given in the {@link java.util.Locale#toString()} method.
   */
  public void setLocale(String locale) {
    this.locale = locale;
  }

  /**
   * Gets the attribute "locale" that will be used by the template at runtime
   */
  public String getLocale() {
    return locale;
  }

  /**
   * Gets one fileset to be scanned.
   * 
   * @param fs file set
   */
  public void addFileset(FileSet fs) {
    sources.add( fs );
  }

  /**
   * Called by ant when you specify the classpath sub-element.
   * 
   * @param path The classpath
   */
  public void addConfiguredClasspath(Path path) {
    classpaths = path;
  }

  /**
   * Gets one template.
   * 
   * @param template The template
   */
  public void addTemplate(Template template) {
    templates.add( template );
  }

  /**
   * Gets one visitor.
   * 
   * @param visitor The visitor from Ant file.
   */
  public void addConfiguredVisitor(Visitor visitor) {
    // Ant calls addConfigured methods after the element's attributes are set, so a missing
    // attribute fails the build while the file is parsed rather than during generation.
    if( visitor.getName() == null ) {
      throw new BuildException( "missing attribute 'name' in 'visitor' element." );
    }
    if( visitor.getClassname() == null ) {
      throw new BuildException( "missing attribute 'classname' in 'visitor' element." );
    }

    visitors.add( visitor );
  }

  /**
   * Gets one helper.
   * 
   * @param helper The helper from Ant file.
   */
  public void addConfiguredHelper(Helper helper) {
    if( helper.getName() == null ) {
      throw new BuildException( "missing attribute 'name' in 'helper' element." );
    }
    if( helper.getClassname() == null ) {
      throw new BuildException( "missing attribute 'classname' in 'helper' element." );
    }

    helpers.add( helper );
  }

  /**
   * Adds one template definition to the list of templates.
   * 
   * @param template A template, setup from the build file.
   */
  public void addConfiguredTemplate(Template template) {
    if( template.getFile() == null ) {
      throw new BuildException( "missing attribute 'file' in 'template' element. "
          + "It must point to a template file." );
    }
    // todir and tofile select the two output modes of execute, so exactly one of them must be set.
    if( template.getTodir() == null && template.getTofile() == null ) {
      throw new BuildException( "attribute 'todir' xor 'tofile' mush be defined in 'template' element." );
    }

    if( template.getTodir() != null && template.getTofile() != null ) {
      throw new BuildException( "attributes 'todir' and 'tofile' cannot be defined "
          + "together in 'template' element." );
    }

    // In todir mode each source name goes through the mapper to get its output name, so a mapper
    // is mandatory there. tofile mode needs none.
    if( template.getTodir() != null && template.getFileNameMapper() == null ) {
      throw new BuildException( "'mapper' or 'javamaper' element must be defined in this 'template' element." );
    }

    templates.add( template );
  }

  /**
   * Execute the task. For each template, the input sources are read into models and merged into
   * the template, writing either one output file per source (todir) or a single file (tofile).
   */
  public void execute() throws BuildException {
    // Save the current timestamp
    initTimestamp = System.currentTimeMillis();

    log( "starting code generation.", Project.MSG_VERBOSE );

    // get the "include" files from fileset
    final SourceFileScanner sfs = new SourceFileScanner( this );

    log( "type: " + type, Project.MSG_VERBOSE );

    // Only "reflect" is handled. Any other value, including null, falls through to the
    // BuildException at the end.
    if( "reflect".equals( type ) ) {
      if( classpaths == null ) {
        throw new BuildException( "element(s) 'classpath' must be defined." );
      }

      long typeLastMod = 0;
      // One reader serves every template and every fileset.
      final CodeGenerator reader = new ReflectCodeGenerator( classpaths.list() );
      final List<String[]> filesList = scanSourceFileSet();
      final List<File> srcDirList = getSrcDirList();

      // for each template: one or many files could be generated
      final Iterator<Template> j = templates.iterator();
      while( j.hasNext() ) {
        final Template template = j.next();

        final File todir = template.getTodir();
        final String tofile = template.getTofile();

        log( "template file: " + template.getFile().getAbsoluteFile(), Project.MSG_VERBOSE );
        if( todir != null ) {
          log( "template todir: " + todir.getAbsoluteFile(), Project.MSG_VERBOSE );
        }
        if( tofile != null ) {
          log( "template tofile: " + tofile, Project.MSG_VERBOSE );
        }

        // check if template file is newer than output destination
        final long tempLastMod = template.getFile().lastModified();
        // typeLastMod stays 0, so lastMod is the template's own timestamp. lastModified gives 0
        // for a missing file.
        long lastMod = (tempLastMod > typeLastMod) ? tempLastMod : typeLastMod;

        // for each file set/dir set, we generate one or more files
        if( todir != null ) {
          // For each file and each directory
          Iterator<String[]> filesIter = filesList.iterator();
          final Iterator<File> srcDirIter = srcDirList.iterator();
          // Each include list is paired with the base directory of the same fileset.
          while( filesIter.hasNext() && srcDirIter.hasNext() ) {

            // files is the list of include files that were in srcDir
            final String[] files = filesIter.next();
            final File srcDir = srcDirIter.next();

            // Check that all depending files are also newer according to the
            // current target.
            final Set<String> fileSet = new HashSet<String>( files.length );
            // fileSet starts with every included file. Removing the files restrict already picked
            // leaves the up-to-date ones for the second check.
            arrayToCollection( files, fileSet );
            // The mapper parses each source from this fileset's directory, both in restrict and in
            // checkOtherDependencies.
            if( template.getFileNameMapper() instanceof JavaMethodsMapper ) {
              ((JavaMethodsMapper) template.getFileNameMapper()).setSrcDir( srcDir );
            }
            // invoke class responsible to restrict source files
            String[] makes = sfs.restrict( files, srcDir, todir, template.getFileNameMapper() );
            final Set<String> makeSet = new HashSet<String>( makes.length );
            arrayToCollection( makes, makeSet );

            // check if files are newer evaluating dependencies: templates, append and force
            fileSet.removeAll( makeSet );
            // This adds up-to-date sources that still need output, because the template is newer
            // than their output or append/force is set. For example, with files {A,B} where
            // restrict picks {A}, a template newer than B's output gives {A,B}.
            checkOtherDependencies( fileSet, template, todir, lastMod, makeSet );

            // makeSet may have grown past the restricted array. toArray fills an array of exactly
            // the set's size.
            if( makes.length != makeSet.size() ) {
              makes = new String[makeSet.size()];
            }
            // makes comes from a HashSet, so generation order does not follow scan order.
            makeSet.toArray( makes );
            if( makes.length > 0 ) {
              log( "generating " + makes.length + " source code" + (makes.length == 1 ? "." : "s.") );
              // makes has all the files that might be modified/created
              reader.setMakeSet( srcDir, files, makes );

            }

            // loads-parser-compile-caches template. At this time The template
            // must be syntactically correct
            final T fwkTemplate = loadTemplate( template );

            // iterate all files and process.
            for( int k = 0; k < makes.length; k++ ) {
              try {
                final FileNameMapper fileNameMapper = template.getFileNameMapper();
                final String[] tos = fileNameMapper.mapFileName( makes[k] );
                // A JavaMethodsMapper yields one output per public method, possibly none. Every
                // other mapper must yield exactly one name.
                if( !(fileNameMapper instanceof JavaMethodsMapper) && tos.length != 1 ) {
                  throw new BuildException( "no unique output file for: " + makes[k] );
                }

                // iterate for each method is case of JavaMethodsMapper otherwise it
                // runs only once
                for( int m = 0; m < tos.length; m++ ) {
                  final String toOneFile = tos[m];
                  // The source is read again for each output name, so a class with N public
                  // methods is read N times.
                  File in = new File( srcDir, makes[k] );
                  log( "reading file: " + in.getAbsoluteFile(), Project.MSG_VERBOSE );
                  final Object inst = reader.readInstance( in );
                  log( "readed", Project.MSG_VERBOSE );

                  // Paths are given with '/' so templates see the same value on every operating
                  // system.
                  final Map<String, String> source = new TreeMap<String, String>();
                  source.put( "filename", fixSlash( makes[k] ) );
                  source.put( "template", fixSlash( template.getFile().getAbsolutePath() ) );

                  final Map<String, String> dest = new TreeMap<String, String>();
                  dest.put( "filename", toOneFile );

                  // map that will be passed to the template
                  final Map<String, Object> metadataMap = new LinkedHashMap<String, Object>();
                  metadataMap.put( "source", source );
                  metadataMap.put( "destination", dest );
                  metadataMap.put( "model", inst );
                  metadataMap.put( "utilities", new TemplateUtilities() );
                  putHelpers( metadataMap );
                  // add specified params in build.xml to the template context.
                  metadataMap.put( "params", makeParams( template ) );

                  // m is the position among the public methods returned by the mapper, not among
                  // all of the class's methods.
                  if( fileNameMapper instanceof JavaMethodsMapper ) {
                    // puts the method number to get the corresponding method name
                    // (read at runtime) instead of put the entire method name
                    metadataMap.put( "methodNumber", m );
                  }

                  // put the helpers
                  final Map<String, Object> readerHelpers = reader.helpers();
                  if( readerHelpers != null ) {
                    Iterator<Map.Entry<String, Object>> i = readerHelpers.entrySet().iterator();
                    while( i.hasNext() ) {
                      Map.Entry<String, Object> entry = i.next();
                      String key = entry.getKey();
                      Object helper = entry.getValue();
                      metadataMap.put( key, helper );
                    }
                  }

                  // toOneFile is relative to todir and may hold subdirectories. mergeAndWrite
                  // creates any that are missing.
                  final File outfile = new File( todir, toOneFile );
                  mergeAndWrite( fwkTemplate, toOneFile, metadataMap, outfile, template );
                } // for tos.length
              } catch( RuntimeException x ) {
                throw new BuildException( "\"" + makes[k] + "\": " + x.getMessage(), x );
              }
            } // for makes.length
          }
        } // if (todir != null)
        else if( tofile != null ) {

          // check source files modification date within this directory
          Iterator<String[]> filesIter = filesList.iterator();
          final Iterator<File> srcDirIter = srcDirList.iterator();
          // In tofile mode one output is built from every source of every fileset. lastMod becomes
          // the newest time among the template and all sources.
          int filesNum = 0;
          while( filesIter.hasNext() && srcDirIter.hasNext() ) {
            String[] files = filesIter.next();
            File srcDir = srcDirIter.next();
            // most recent file in the set
            for( int i = 0; i < files.length; i++ ) {
              final long lastModi = new File( srcDir, files[i] ).lastModified();
              lastMod = (lastMod > lastModi ? lastMod : lastModi);
            }
            filesNum += files.length;
          }
          // at this point, reads all files and pass them parsed to the template

          // but first check if output file is newer
          final File outfile = new File( tofile );
          if( outfile.isDirectory() ) {
            throw new BuildException( "cannot write to \"" + tofile + "\". It is a directory." );
          }
          // Output is skipped only when it exists and is not older than the newest input. For
          // example, with the newest input at 2000, an output at 2500 is skipped and one at 1500
          // is regenerated. Append or force always regenerates.
          if( outfile.exists() && !template.isAppend() && !template.isForce() ) {
            if( lastMod <= outfile.lastModified() ) { // no need to process.
              // Moves on to the next template.
              continue;
            }
          }

          log( "generating 1 output file from " + filesNum + " source code"
              + (filesNum > 1 ? "s" : "") );

          List<Model> models = new ArrayList<Model>( filesNum );
          filesIter = filesList.iterator();
          final Iterator<File> srcDirIter2 = srcDirList.iterator();
          while( filesIter.hasNext() && srcDirIter2.hasNext() ) {
            final String[] files = filesIter.next();
            final File srcDir = srcDirIter2.next();
            // Every source is read in this mode, so the make set is the whole include list.
            reader.setMakeSet( srcDir, files, files );
            for( int i = 0; i < files.length; i++ ) {
              try {
                final File in = new File( srcDir, files[i] );
                log( "reading file: " + in.getAbsoluteFile(), Project.MSG_VERBOSE );
                final Object inst = reader.readInstance( in );
                log( "readed", Project.MSG_VERBOSE );
                // Model copies the reader's helper map as it stands after this file is read.
                models.add( new Model( files[i], inst, reader.helpers() ) );
              } catch( RuntimeException x ) {
                throw new BuildException( "\"" + files[i] + "\": " + x.getMessage(), x );
              }
            }
          }

          // This sits outside the try below, so a load failure keeps loadTemplate's own
          // BuildException message.
          final T fwkTemplate = loadTemplate( template );

          // map that will be passed to the template
          try {
            final Map<String, String> source = new TreeMap<String, String>();
            source.put( "template", fixSlash( template.getFile().getAbsolutePath() ) );

            final Map<String, String> dest = new TreeMap<String, String>();
            dest.put( "filename", tofile );

            final Map<String, Object> metadataMap = new LinkedHashMap<String, Object>();
            metadataMap.put( "source", source );
            metadataMap.put( "destination", dest );
            metadataMap.put( "models", models );
            metadataMap.put( "utilities", new TemplateUtilities() );
            putHelpers( metadataMap );

            metadataMap.put( "params", makeParams( template ) );

            mergeAndWrite( fwkTemplate, tofile, metadataMap, outfile, template );
          } catch( RuntimeException x ) {
            throw new BuildException( "while applying template tofile: \"" + tofile + "\": " + x.getMessage(), x );
          }
        }
      }

      log( "ending code generation.", Project.MSG_VERBOSE );
    } else {
      throw new BuildException( "type unknown: " + type + ". use [reflect]." );
    }
  }

  /**
   * Instances are created on every call, so any state a helper keeps lasts for one merge only. A
   * class that cannot be loaded or instantiated with no arguments fails the build with the
   * helper's name.
   */
  private void putHelpers(Map<String, Object> metadataMap) {
    // If two helpers share a name, the later one replaces the earlier.
    Map<String, Object> helperMap = new TreeMap<String, Object>();
    Iterator<Helper> i = helpers.iterator();
    while( i.hasNext() ) {
      Helper helper = i.next();
      try {
        Class cls = Class.forName( helper.getClassname() );
        Object instance = cls.newInstance();
        helperMap.put( helper.getName(), instance );
      } catch( Exception x ) {
        throw new BuildException( "Error: could not create helper: " + helper.getName(), x );
      }
    }
    metadataMap.put( "helpers", helperMap );
  }

  /**
   * Gets the parameters for the given template
   */
  private Map<String, String> makeParams(Template template) {
    return template.paramMap();
  }

  /**
   * Fixes paths to be compliant in different operating systems. If the path name is Windows I need
   * to change de file separators of path names to "/" regardless of the operating system.
   */
  private String fixSlash(String string) {
    // Names are returned unchanged where the separator is already '/'. On Windows "a\b\C.java"
    // becomes "a/b/C.java".
    if( File.separatorChar == '/' ) {
      return string;
    }
    return string.replace( File.separatorChar, '/' );
  }

  /**
   * Are there any newer dependant resource files? Checks the files not yet selected for
   * generation (fileSet); if the template is newer than an output file, or append or force is set,
   * the source file is added to makeSet.
   */
  private void checkOtherDependencies(Set<String> fileSet, Template template, File todir, long last,
      Set<String> makeSet) throws BuildException {

    // for each file
    final Iterator<String> k = fileSet.iterator();
    while( k.hasNext() ) {
      final String src = k.next();

      final FileNameMapper fileNameMapper = template.getFileNameMapper();
      final String[] tos = fileNameMapper.mapFileName( src );
      if( !(fileNameMapper instanceof JavaMethodsMapper) ) {
        if( tos == null ) {
          throw new BuildException( "no output file for: " + src );
        }
        if( tos.length != 1 ) {
          throw new BuildException( "no unique output file for: " + src );
        }
      }
      for( int i = 0; i < tos.length; i++ ) {
        final File file = new File( todir, tos[i] );
        // append is true or when this template is modified then ...
        if( template.isAppend() || template.isForce() || last > file.lastModified() ) {

          // re-process from source to target language
          makeSet.add( src );
          log( src + " is reconsidered.", Project.MSG_VERBOSE );
        }
      }
    }
  }

  private void mergeAndWrite(T fwkTemplate, String tofile, Map<String, Object> metadataMap, File outfile,
      Template template) {
    // merge
    try {
      log( "output file:  " + outfile.getAbsoluteFile() + ".", Project.MSG_VERBOSE );

      // at this point we have the final file to be generated from template and having context
      // writes to the file-system
      final File parent = outfile.getParentFile();
      if( parent != null && !parent.exists() ) {
        parent.mkdirs();
      }
      // The whole output is rendered in memory first, so a failing merge leaves the existing file
      // as it was.
      final StringWriter writer = new StringWriter();

      // merge the context to the template
      merge( fwkTemplate, metadataMap, writer );

      // writes the merged output
      try( final FileWriter fileWriter = new FileWriter( outfile, template.isAppend() ) ) {
        fileWriter.write( writer.toString() );
      }

    } catch( final Exception x ) {
      // Every failure, including template errors, is reported as a CodegenException naming the
      // target.
      throw new CodegenException( "could not write file: " + tofile + " (" + x.getMessage() + ").", x );
    }
  }

  /*
   * Loads template from file
   */
  abstract T loadTemplate(Template template) throws BuildException;

  /**
   * Merge the model into the template
   */
  abstract void merge(T fwkTemplate, Map<String, Object> metadataMap, StringWriter writer) throws Exception;

  /**
   * This method scans the set of fileSets.
   * 
   * @return the list of all include files from all fileSets.
   */
  private List<String[]> scanSourceFileSet() throws BuildException {

    // No fileset at all is an error, but a fileset that matches no files is not.
    if( sources.size() == 0 ) {
      throw new BuildException( "at least one fileset element must be defined for input source." );
    }

    final List<String[]> filesList = new ArrayList<String[]>();

    /*
     * get the "include" files from each fileset.
     */
    Iterator<FileSet> i = this.sources.iterator();
    while( i.hasNext() ) {

      final FileSet fileSet = i.next();
      final DirectoryScanner ds = fileSet.getDirectoryScanner( getProject() );
      final String[] files = ds.getIncludedFiles();

      log( "file set size: " + files.length, Project.MSG_VERBOSE );

      filesList.add( files );
    }

    return filesList;
  }

  private void arrayToCollection(final String[] files, final Set<String> fileSet) {
    for( int j = 0; j < files.length; j++ ) {
      fileSet.add( files[j] );
    }
  }

  /**
   * Include names are relative, and restrict and new File(srcDir, name) resolve them against these
   * base directories.
   */
  private List<File> getSrcDirList() {
    final List<File> srcDirList = new ArrayList<File>();

    Iterator<FileSet> i = this.sources.iterator();
    while( i.hasNext() ) {
      FileSet fileSet = i.next();
      File srcDir = fileSet.getDir( getProject() );
      srcDirList.add( srcDir );
    }

    return srcDirList;
  }

}
