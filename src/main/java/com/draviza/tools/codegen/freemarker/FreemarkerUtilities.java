/*
 * Lets a FreeMarker template call public methods of a TemplateUtilities object by name: the first
 * template argument is the method name and the rest are that method's arguments. exec finds the
 * Method through a name-keyed cache shared by all instances and checks that the argument count
 * matches. It then converts string arguments to the parameter types through prepareArg and calls
 * the method by reflection. Failures after lookup come back as TemplateModelException.
 */
package com.draviza.tools.codegen.freemarker;

import com.draviza.tools.codegen.TemplateUtilities;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FreemarkerUtilities implements TemplateMethodModel {
    /**
     * Target object on which every looked-up Method is invoked; each instance has its own.
     */
    private TemplateUtilities utilities = new TemplateUtilities();
    /**
     * Static, so lookups made by one instance serve all others; keyed by name alone, so overloads
     * of one name share a single entry.
     */
    private static final Map<String, Method> methodCache = new HashMap<String, Method>();

    @SuppressWarnings("unchecked")
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        // With no arguments at all, the template gets this text back instead of an exception.
        if (arguments.size() < 1) {
            return "fmkUtilities error: missing parameters";
        }
        Iterator<Object> it = arguments.iterator();
        String methodName = (String) it.next();
        Method method = getMethod(methodName);
        if (method == null) {
            throw new TemplateModelException("Unknown method '" + methodName + "': " + arguments);
        }
        Class[] paramTypes = method.getParameterTypes();

        int methodParamNum = paramTypes.length;
        // Example: arguments ["pad", "abc", "5"] need a method named pad taking exactly two
        // parameters.
        if (arguments.size() - 1 != methodParamNum) {
            throw new TemplateModelException("Wrong arguments number for method '" + method + "': " + arguments);
        }

        // Stays null for zero-parameter methods, which Method.invoke accepts as "no arguments".
        Object[] args = null;
        if (methodParamNum > 0) {
            args = new Object[arguments.size() - 1]; // already checked: arguments.size() - 1 == methodParamNum
            int idx = 0;
            while (it.hasNext()) {
                // Conversion runs before the try below, so a NumberFormatException from parsing
                // reaches the caller as is, not wrapped.
                args[idx] = prepareArg(paramTypes[idx], it.next());
                idx++;
            }
        }
        try {
            return method.invoke(utilities, args);
        } catch (IllegalArgumentException e) {
            throw new TemplateModelException("Wrong argument types in utilities method '" + method + "(" + arguments
                    + "). Argument types: " + argumentTypes(arguments), e);
        } catch (Exception e) {
            // Covers InvocationTargetException, which wraps an exception thrown inside the utility
            // method itself.
            throw new TemplateModelException("Exception in utilities method '"
                + method + "(" + arguments + "): "  + e.getMessage(), e);
        }
    }

    /**
     * The scan includes inherited public methods and does not stop at the first hit, so the last
     * match in getMethods order is the one cached. A name with no match is not cached and is
     * rescanned on every call.
     */
    private Method getMethod(String methodName) {
        Method method = methodCache.get(methodName);
        if (method == null) {
            Method[] methods = utilities.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    method = methods[i];
                    methodCache.put(methodName, method);
                }
            }
        }
        return method;
    }

    @SuppressWarnings("unchecked")
    private List<Class<?>> argumentTypes(List arguments) {
        List<Class<?>> argTypes = new ArrayList<Class<?>>();
        for (Object arg : arguments) {
            argTypes.add(arg.getClass());
        }
        return argTypes;
    }

    /**
     * Prepare the arguments. The arguments are normally passed as strings.
     * Convert them to be the desired method argument types.
     */
    @SuppressWarnings({ "unchecked", "boxing" })
    private Object prepareArg(Class<?> argClass, Object arg) {
        // Only String arguments are converted; for "42" and int.class this returns the boxed
        // Integer 42, which invoke unboxes. Other parameter types, such as boolean, get the string
        // unchanged.
        if (arg instanceof String) {
            String stringArg = (String) arg;
            if (argClass == String.class) {
                return arg;
            } else if (argClass == int.class) {
                return Integer.parseInt(stringArg);
            } else if (argClass == long.class) {
                return Long.parseLong(stringArg);
            } else if (argClass == double.class) {
                return Double.parseDouble(stringArg);
            }
        }
        return arg;
    }
}
