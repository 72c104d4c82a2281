/*
 * Stand-in for QDox 1.7's model Type, written for this project. The qdox7 build shades it into
 * com.thoughtworks.qdox7.model in place of the served class. Beside what QDox 1.7 and the
 * generator call, it carries the generic value that MergeUtils copies from the QDox 1.8 model.
 */
package com.thoughtworks.qdox.model;

public class Type {

    public static final Type[] EMPTY_ARRAY = new Type[0];

    public static final Type VOID = new Type("void");

    /** The name as written in the source. */
    private final String name;
    /** The fully qualified name; null until the name resolves through the parent. */
    private String fullName;
    private final int dimensions;
    private final JavaClassParent parent;
    /** Set by MergeUtils; null while nothing was merged. */
    private String genericValue;

    private Type(String fullName, String name, int dimensions, JavaClassParent parent) {
        this.fullName = fullName;
        this.name = name;
        this.dimensions = dimensions;
        this.parent = parent;
    }

    public Type(String fullName, int dimensions, JavaClassParent parent) {
        this(fullName, null, dimensions, parent);
    }

    public Type(String fullName) {
        this(fullName, 0, null);
    }

    public static Type createUnresolved(String name, int dimensions, JavaClassParent parent) {
        return new Type(null, name, dimensions, parent);
    }

    /**
     * Resolves the name through the parent on the first call that can.
     */
    public boolean isResolved() {
        if (fullName == null && parent != null) {
            fullName = parent.resolveType(name);
        }
        return fullName != null;
    }

    /**
     * The fully qualified name when resolved, else the name as written.
     */
    public String getValue() {
        return isResolved() ? fullName : name;
    }

    /**
     * The value with its type arguments, as merged from QDox 1.8, or the plain value.
     */
    public String getGenericValue() {
        return genericValue != null ? genericValue : getValue();
    }

    public void setGenericValue(String genericValue) {
        this.genericValue = genericValue;
    }

    public int getDimensions() {
        return dimensions;
    }

    public JavaClass getJavaClass() {
        ClassLibrary library = parent == null ? null : parent.getClassLibrary();
        return library == null ? null : library.getClassByName(getValue());
    }

    /**
     * True when this type is the given one, or implements or extends it.
     */
    public boolean isA(Type type) {
        if (equals(type)) {
            return true;
        }
        JavaClass javaClass = getJavaClass();
        if (javaClass == null) {
            return false;
        }
        Type[] interfaces = javaClass.getImplements();
        for (int i = 0; i < interfaces.length; i++) {
            if (interfaces[i].isA(type)) {
                return true;
            }
        }
        Type superClass = javaClass.getSuperClass();
        return superClass != null && superClass.isA(type);
    }

    public boolean equals(Object other) {
        if (!(other instanceof Type)) {
            return false;
        }
        Type type = (Type) other;
        return getValue().equals(type.getValue()) && dimensions == type.dimensions;
    }

    public int hashCode() {
        return getValue().hashCode();
    }

    public String toString() {
        StringBuilder text = new StringBuilder(getValue());
        for (int i = 0; i < dimensions; i++) {
            text.append("[]");
        }
        return text.toString();
    }
}
