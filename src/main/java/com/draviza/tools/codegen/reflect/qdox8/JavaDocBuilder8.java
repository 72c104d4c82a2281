/*
 * Builds QDox 8 models that resolve types through its own ClassLibrary8. The constructor puts that
 * library into the superclass's private library field, using the QDox 7 builder's reflective
 * helper.
 */
package com.draviza.tools.codegen.reflect.qdox8;

import com.draviza.tools.codegen.reflect.qdox7.JavaDocBuilder7;
import com.thoughtworks.qdox8.JavaDocBuilder;

/**
 * {@link JavaDocBuilder} for QDox 8 that resolves through its {@link ClassLibrary8}.
 */
public class JavaDocBuilder8 extends JavaDocBuilder {
	private static final long serialVersionUID = 1L;

	private final ClassLibrary8 library = new ClassLibrary8(this);

	public JavaDocBuilder8() {
		JavaDocBuilder7.setClassLibrary(this, JavaDocBuilder.class, library);
	}

	public ClassLibrary8 getClassLibrary() {
		return library;
	}
}
