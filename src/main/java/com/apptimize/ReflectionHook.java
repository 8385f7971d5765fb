/*
 * Interface for a hook that reports readiness, answers a boolean check, and registers a Method
 * with an index and a flag.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ReflectionHook {
    boolean check(boolean enabled);

    boolean isReady();

    void register(Method method, int index, boolean flag);
}
