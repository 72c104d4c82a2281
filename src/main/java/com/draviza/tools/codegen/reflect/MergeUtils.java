package com.draviza.tools.codegen.reflect;

import com.thoughtworks.qdox7.model.JavaClass;
import com.thoughtworks.qdox7.model.JavaField;
import com.thoughtworks.qdox7.model.JavaMethod;
import com.thoughtworks.qdox7.model.JavaParameter;
import com.thoughtworks.qdox7.model.Type;

/**
 * Utility class to copy information from the qdox 8 model to the qdox 7 model. This is used
 * to have all the generic types information returned by qdox8 directly in the qdox7 model. 
 */
public class MergeUtils {
    /**
     * Merge the generic parameter types from the javaClass8 to the javaClass7.
     * @param javaClass7 the java class from qdox7 model (targetModel)
     * @param javaClass8 the java class from qdox8 model (sourceModel)
     */
    public static void mergeJavaClass(JavaClass javaClass7, com.thoughtworks.qdox8.model.JavaClass javaClass8) {
        // Every qdox7 method is compared with every qdox8 method. Each match copies generic type
        // information onto the qdox7 side, and a later match overwrites an earlier one.
        JavaMethod[] methods7 = javaClass7.getMethods();
        com.thoughtworks.qdox8.model.JavaMethod[] methods8 = javaClass8.getMethods();

        for (int i = 0; i < methods7.length; i++) {
            for (int j = 0; j < methods8.length; j++) {
                if (areEquals(methods7[i], methods8[j])) {
                    mergeMethods(methods7[i], methods8[j]);
                }
            }
        }

        JavaField[] fields7 = javaClass7.getFields();
        com.thoughtworks.qdox8.model.JavaField[] fields8 = javaClass8.getFields();

        for (int i = 0; i < fields7.length; i++) {
            for (int j = 0; j < fields8.length; j++) {
                if (areEquals(fields7[i], fields8[j])) {
                    mergeFields(fields7[i], fields8[j]);
                }
            }
        }
    }

    private static boolean areEquals(JavaMethod javaMethod7, com.thoughtworks.qdox8.model.JavaMethod javaMethod8) {
        // Constructors only ever match constructors.
        if (javaMethod7.isConstructor() != javaMethod8.isConstructor()) {
            return false;
        }
        if ((javaMethod7.getName() == null) ^ (javaMethod8.getName() == null)) {
            return false;
        }
        if (!javaMethod7.getName().equals(javaMethod8.getName())) {
            return false;
        }

        // Both sides must agree on whether there is a return type before the types are compared.
        if ((javaMethod7.getReturns() == null) ^ (javaMethod8.getReturns() == null)) {
            return false;
        }
        if (javaMethod7.getReturns() != null && javaMethod8.getReturns() != null) {
            if (!areEquals(javaMethod7.getReturns(), javaMethod8.getReturns())) {
                return false;
            }
        }

        JavaParameter[] params7 = javaMethod7.getParameters();
        com.thoughtworks.qdox8.model.JavaParameter[] params8 = javaMethod8.getParameters();
        if (params7.length != params8.length) {
            return false;
        }
        // Parameters are matched by position and type only. Their names are ignored.
        for (int i = 0; i < params7.length; i++) {
            if (!areEquals(params7[i], params8[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean areEquals(Type type7, com.thoughtworks.qdox8.model.Type type8) {
        boolean equalValues = false;

        // a quick win ... if both types are resolved, their names have to be the same +
        // they category (array or not) has to be the same
        if (type7.isResolved() && type8.isResolved()) {
            // When both types are resolved, their full names must be equal.
            equalValues = type7.getValue().equals(type8.getValue());
        } else {
            // qdox7 may not provide the full class name and poss. got only a simple
            // class name (aka non-resolved class name). Qdox8 on the other hand provides
            // always the full qualified class names. We remove the qualifier here and
            // compare the simple class names
            String name7 = nameFromFullName(type7.getValue());
            String name8 = nameFromFullName(type8.getValue());
            // For example, "java.util.List" on one side and "List" on the other both reduce to
            // "List" and count as equal.
            equalValues = name7.equals(name8);
        }
        if (equalValues) {
            // Array dimensions must also agree, so String and String[] never match.
            if (type7.getDimensions() == type8.getDimensions()) {
                return true;
            }
        }
        return false;
    }

    private static String nameFromFullName(String fullName) {
        // A name without a dot is returned unchanged. Otherwise everything after the last dot is
        // kept, so "java.util.Map" gives "Map".
        int index = fullName.lastIndexOf(".");
        String name = null;
        if (index < 0) {
            name = fullName;
        } else {
            name = fullName.substring(index + 1);
        }
        return name;
    }

    private static boolean areEquals(JavaParameter param7, com.thoughtworks.qdox8.model.JavaParameter param8) {
        return areEquals(param7.getType(), param8.getType());
    }

    private static void mergeMethods(JavaMethod javaMethod7, com.thoughtworks.qdox8.model.JavaMethod javaMethod8) {
        JavaParameter[] params7 = javaMethod7.getParameters();
        com.thoughtworks.qdox8.model.JavaParameter[] params8 = javaMethod8.getParameters();
        // Indexing params8 by i relies on areEquals having confirmed that both lists have the same
        // length.
        for (int i = 0; i < params7.length; i++) {
            mergeType(params7[i].getType(), params8[i].getType());
        }
        // Constructors have no return type to merge.
        if (!javaMethod7.isConstructor() && !javaMethod8.isConstructor()) {
            mergeType(javaMethod7.getReturns(), javaMethod8.getReturns());
        }
    }

    private static boolean areEquals(JavaField javaField7, com.thoughtworks.qdox8.model.JavaField javaField8) {
        // Fields match by name alone. Their types are not compared.
        return javaField7.getName().equals(javaField8.getName());
    }

    private static void mergeFields(JavaField javaField7, com.thoughtworks.qdox8.model.JavaField javaField8) {
        mergeType(javaField7.getType(), javaField8.getType());
    }

    private static void mergeType(Type type7, com.thoughtworks.qdox8.model.Type type8) {
        // Only the generic value is copied. The qdox7 type keeps its own name and dimensions.
        type7.setGenericValue(type8.getGenericValue());
    }
}
