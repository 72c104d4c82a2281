package com.draviza.tools.codegen.reflect.qdox8;

import com.draviza.tools.codegen.exception.CodegenException;
import com.thoughtworks.qdox8.model.ClassLibrary;
import com.thoughtworks.qdox8.model.JavaClassCache;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * {@link ClassLibrary} implementation for QDox 8: QDox's own library, plus the classpath.
 */
public class ClassLibrary8 extends ClassLibrary {
	private static final long serialVersionUID = 1L;

	public ClassLibrary8(JavaClassCache cache) {
		super(cache);
		// The class loaders QDox's own library starts with.
		addDefaultLoader();
	}

	/**
	 * Makes the classes of a directory or jar resolve as well. The class loader sees no .java
	 * file, so the names of a directory's sources are added as they are.
	 */
	public void addClassPath(File file) {
		if (file.isDirectory()) {
			addSources("", file);
		}
		try {
			addClassLoader(new URLClassLoader(new URL[] { file.toURI().toURL() }));
		} catch (MalformedURLException e) {
			throw new CodegenException("Malformed URL associated to file " + file, e);
		}
	}

	private void addSources(String packagePrefix, File dir) {
		for (File file : dir.listFiles()) {
			String name = file.getName();
			if (file.isDirectory()) {
				addSources(packagePrefix + name + ".", file);
			} else if (name.endsWith(".java")) {
				// remove .java
				add(packagePrefix + name.substring(0, name.length() - 5));
			}
		}
	}
}
