package com.draviza.tools.codegen.reflect.qdox7;

import com.draviza.tools.codegen.exception.CodegenException;
import com.thoughtworks.qdox7.JavaDocBuilder;
import com.thoughtworks.qdox7.model.JavaClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link JavaDocBuilder} for QDox 7 that resolves, loads and reads classes through its
 * {@link ClassLibrary7}.
 */
public class JavaDocBuilder7 extends JavaDocBuilder {
	private static final long serialVersionUID = 1L;

	private final ClassLibrary7 library = new ClassLibrary7(this);

	/**
	 * Names already looked up among the library's sources, so each source is parsed once.
	 */
	private final Set<String> looked = new HashSet<String>();

	public JavaDocBuilder7() {
		// JavaDocBuilder keeps the library it made itself in a private field: this one takes
		// its place before anything is parsed.
		setClassLibrary(this, JavaDocBuilder.class, library);
	}

	public ClassLibrary7 getClassLibrary() {
		return library;
	}

	/**
	 * A class whose .java file lies in the classpath is parsed from it the first time it is
	 * asked for.
	 */
	public JavaClass getClassByName(String name) {
		if (name != null && looked.add(name)) {
			InputStream source = library.getClassSource(name);
			if (source != null) {
				try (Reader reader = new InputStreamReader(source)) {
					addSource(reader, name);
				} catch (IOException x) {
					throw new CodegenException("could not read class: " + name, x);
				}
			}
		}
		return super.getClassByName(name);
	}

	/**
	 * Sets the private "classLibrary" field that a QDox builder class declares.
	 */
	public static void setClassLibrary(Object builder, Class<?> builderClass, Object library) {
		try {
			Field field = builderClass.getDeclaredField("classLibrary");
			field.setAccessible(true);
			field.set(builder, library);
		} catch (ReflectiveOperationException x) {
			throw new CodegenException("could not set the class library of " + builderClass, x);
		}
	}
}
