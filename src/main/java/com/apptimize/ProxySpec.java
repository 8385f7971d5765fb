package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** Name, entry methods and router of a BoundProxy. */
class ProxySpec {
    final String name;
    final Map<String, Method> methods;
    final EventRouter router;

    ProxySpec(String name, Map<String, Method> methods, EventRouter router) {
        this.name = name;
        this.methods = methods;
        this.router = router;
    }
}
