package com.draviza.tools.codegen.ant;

/**
 * The "visitor" element. It has the same "name" and "classname" attributes as a helper.
 */
public class Visitor extends Helper {
}
