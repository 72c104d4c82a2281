/*
 * Keeps a QDox 7 class library built from classpath entries. Directories and jars are scanned for
 * class names, .java files in directories are mapped to their source files, and each entry's URL
 * is collected. getClass builds a URLClassLoader from those URLs on its first call and caches
 * every class it loads by name. All addClassPath calls must therefore come before the first
 * getClass, since adding an entry afterwards throws.
 */
package com.draviza.tools.codegen.reflect.qdox7;

import com.draviza.tools.codegen.exception.CodegenException;
import com.thoughtworks.qdox7.model.ClassLibrary;
import com.thoughtworks.qdox7.model.JavaClassCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * {@link ClassLibrary} implementation for QDox 7.
 */
public class ClassLibrary7  extends ClassLibrary {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only when the cache passed to the constructor is a JavaDocBuilder7; otherwise it stays
	 * null.
	 */
	JavaDocBuilder7 builder = null;

	/**
	 * Dotted class names found by scanning; contains answers from this set alone, without touching
	 * the class loader.
	 */
	Set<String> classes = new HashSet<String>();
	/**
	 * Filled only for .java files found in directories; jar entries never get a source file here.
	 */
	Map<String, File> classSrc = new TreeMap<String, File>();
	
	private final Map<String, Class<?>>	classNameToClassMap = new HashMap<String, Class<?>>();
	private ClassLoader classLoader = null;
	/**
	 * Fixed once the class loader exists, because createClassLoader copies it into the loader.
	 */
	private final List<URL> 	classpathURLs = new ArrayList<URL>();  

	public ClassLibrary7(JavaClassCache cache) {
		super(cache);
		if (cache instanceof JavaDocBuilder7) {
			builder = (JavaDocBuilder7) cache;
		}
	}

	public boolean contains(String className) {
        return classes.contains(className);
	}

	public InputStream getClassSource(String className) {
		// Yields null for names without a recorded .java file, such as classes known only from
		// jars or .class files.
		File file = classSrc.get(className);
		if(file != null) {
			try {
				// The caller gets a fresh stream on each call and must close it.
				return new FileInputStream(file);
			} catch (Exception x) {
				throw new CodegenException("could not read class: " + className, x);
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the given Class.
	 * @param className the name of the class to get and return the Class object for. Is
	 * expected to be the full qualifies class name including the package prefix. 
	 * @return the loaded Class
	 * @throws CodegenException if the class cannot be loaded
	 */
	public Class<?> getClass(String className) {
	    if (classLoader == null) {
	        createClassLoader();
	    }
		Class<?> cachedClass = classNameToClassMap.get(className);
		if (cachedClass != null) {
			return cachedClass;
		}
		
		try {
            Class<?> clazz = classLoader.loadClass(className);
            if (clazz != null) {
                classNameToClassMap.put(className, clazz);
            }
            return clazz;
		} catch (ClassNotFoundException e) {
            throw new CodegenException("Class not found " + className, e);
		} catch (NoClassDefFoundError e) {
            throw new CodegenException("Class not found " + className, e);
		}
	}

	public void addClass(String classname) {
		classes.add(classname);
	}

	public void addClassPath(File file) {
		// A directory is scanned from an empty package prefix, and an existing plain file is read
		// as a jar. A path that is neither adds no names, but its URL is still recorded.
		if (file.isDirectory()) {
			addRecursive("", file);
		} else if (file.isFile() && file.exists()) {
			try (JarFile jar = new JarFile(file)) {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					String item = entry.getName();
					if(item!=null&&item.endsWith(".class")) {
						// Example: entry "com/x/Foo.class" becomes "com.x.Foo" after dropping the
						// six characters of ".class"; nested classes keep their '$' form.
						item = item.replace('/','.');
						addClass(item.substring(0, item.length() - 6));
					}
				}
			} catch (Exception x) {
				throw new CodegenException("Error reading jar: " + file.getName(), x);
			}
		}

        // This check runs after scanning, so a late entry's names are already registered even
        // though its URL is rejected.
        if (classLoader != null) {
            throw new CodegenException("Could not add classpath after classloader is created");
        }

        try {
            classpathURLs.add(file.toURI().toURL());
        } catch (MalformedURLException e) {
            throw new CodegenException("Malformed URL associated to file " + file, e);
        }
	}

	private void addRecursive(String packagePrefix, File dir) {
		File files[] = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String name = file.getName();

			if (file.isDirectory()) {
				// The prefix grows by one directory level per call, so a/b/C.class is registered
				// as "a.b.C".
				addRecursive(packagePrefix+ name + ".", file);
			} else if (file.isFile()) {
				if (name.endsWith(".class")) {
					String classname = packagePrefix + name;
					// remove .class
					classname = classname.substring(0, classname.length() - 6);
					addClass(classname);
				} else if(name.endsWith(".java")) {
					String classname = packagePrefix + name;
					// remove .java
					classname = classname.substring(0, classname.length() - 5);
					addClass(classname);
					classSrc.put(classname, file);
				}
			}
		}
	}

	private void createClassLoader() {
        // The URL list is copied into an array here, and the new loader gets the system class
        // loader as its parent.
        classLoader = new URLClassLoader(classpathURLs.toArray( new URL[0] ));
	}
}
