/*
 * Fluent collector of a name and keyed methods, which build pairs with an event router to make a
 * ProxySpec.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds the ProxySpec of a MethodInvoker. */
class ProxyBuilder {
    final MethodInvoker invoker;
    private String name;
    private final Map<String, Method> methods = new HashMap<>();

    ProxyBuilder(MethodInvoker invoker) {
        this.invoker = invoker;
    }

    ProxyBuilder setName(String name) {
        this.name = name;
        return this;
    }

    ProxyBuilder addMethod(String key, Method method) {
        // Made accessible once here so later reflective calls on non-public methods don't fail on
        // access checks; a repeated key replaces the earlier method.
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    ProxySpec build(EventRouter router) {
        // The spec receives this builder's own map, not a copy, so methods added after build also
        // appear in it.
        return new ProxySpec(name, methods, router);
    }
}
