/*
 * Each invoke call posts one task to the spec's router. That task calls every method in
 * spec.methods reflectively on the invoker, passing the method name and the arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Calls a bound method on the router's thread, whatever thread asks. */
public class BoundProxy {
    static final String TAG = BoundProxy.class.getSimpleName();
    final MethodInvoker invoker;
    final ProxySpec spec;

    BoundProxy(MethodInvoker invoker, ProxySpec spec) {
        this.invoker = invoker;
        this.spec = spec;
    }

    /**
     * Returns as soon as the task is posted, before any method has run.
     */
    public void invoke(final String method, final Object... args) {
        spec.router.execute(new Runnable() {
            @Override
            public void run() {
                for (Method entry : spec.methods.values()) {
                    try {
                        entry.invoke(invoker, method, args);
                    } catch (Exception e) {
                        ApptimizeLog.errorAlways(TAG, spec.name, e);
                    }
                }
            }
        });
    }
}
