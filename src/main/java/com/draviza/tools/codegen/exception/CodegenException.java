/*
 * Unchecked exception used to report code generation failures. Every constructor ends in the
 * two-argument one, which stores a null message as an empty string so the message is never null.
 */
package com.draviza.tools.codegen.exception;

public class CodegenException extends RuntimeException {
	// ==================================================================================
	// === static constants and variables =========== === === === === === === === === ===
	// ==================================================================================

	/**  default serial version id */
	private static final long serialVersionUID = 1L;

	// ==================================================================================
	// === public methods ============================ === === === === === === === === ===
	// ==================================================================================

	/**
	 * Constructs a {@code CodegenException} without detail message.
	 */
	public CodegenException() {
		this("", null);
	}

	/**
	 * Message-only form; it passes a null cause to the full constructor.
	 */
	public CodegenException(String p_message) {
		this(p_message, null);
	}

	public CodegenException(String p_message, Throwable p_nestedException) {
		// A null message becomes "" here, so callers may pass null safely without getting a null
		// message back.
		super ((p_message != null ? p_message : ""), p_nestedException);
	}
}
