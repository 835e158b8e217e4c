/*
 * Reaches members by name through reflection. It searches the object's runtime class first and
 * then each superclass, and uses setAccessible so non-public members are reached too. Failures
 * come back as null or false, not as exceptions.
 */
package com.ixvelor.sfim.common.util.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls a method or sets a field by name, including non-public ones declared in superclasses.
 */
public class ReflectUtil {

    /**
     * Calls the first method named methodName taking args.length parameters (no parameters for
     * null args); returns its result, or null when there is none or the call fails.
     */
    public static Object invokeMethod(Object target, String methodName, Object[] args) {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only the name and the parameter count are matched, not the types; among
                // overloads with the same count, the first one getDeclaredMethods returns is used.
                if (m.getName().equals(methodName) && m.getParameterTypes().length == count) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args == null ? new Object[0] : args);
                    } catch (Exception e) {
                        // A failing call ends the search, and no other overload is tried.
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** Sets the field; returns whether it was found and set. */
    public static boolean setField(Object target, String fieldName, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                f.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // Any failure other than a missing field, such as a value of the wrong type, ends
                // the search with false.
                return false;
            }
        }
        return false;
    }
}
