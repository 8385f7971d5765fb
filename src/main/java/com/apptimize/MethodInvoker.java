package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** Calls one of a target's registered methods by name. */
class MethodInvoker {
    final Object target;
    final Map<String, Method> methods;

    MethodInvoker(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = methods;
    }

    Object invoke(String name, Object[] args) throws Exception {
        return methods.get(name).invoke(target, args);
    }
}
