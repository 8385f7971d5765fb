package com.apptimize;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.CodeSource;

/** Reflection helpers for the method-hooking back end and the view tracker. */
final class ClassInspector {
    private ClassInspector() {
    }

    /** Whether the view's class, or one of its superclasses, has the given name. */
    static boolean matches(View view, String className) {
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** The declared method, looked up through the class's superclasses. */
    static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    /** The class's name as a path inside its archive. */
    static String getPathName(Class<?> cls) {
        return cls.getName().replace('.', '/');
    }

    /** Where the class was loaded from, or null when its loader does not say. */
    static String getSourcePath(Class<?> cls) {
        CodeSource source = cls.getProtectionDomain() != null ? cls.getProtectionDomain().getCodeSource() : null;
        return source != null && source.getLocation() != null ? source.getLocation().getPath() : null;
    }

    /** The int value of the named static field of the method's class (such as its slot index). */
    static int findIndex(Method method, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = method.getDeclaringClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.getInt(null);
    }
}
