package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;

/** Runs a store's registered method on the store's thread, for a call made on another thread. */
public class RemoteReceiver {
    static final String TAG = RemoteReceiver.class.getSimpleName();
    private final Object target;
    private final Map<String, Method> methods;
    private final Executor thread;

    RemoteReceiver(Object target, Map<String, Method> methods, Executor thread) {
        this.target = target;
        this.methods = methods;
        this.thread = thread;
    }

    public void call(final String method, final Object... args) {
        thread.execute(() -> {
            try {
                methods.get(method).invoke(target, args);
            } catch (Exception e) {
                ApptimizeLog.errorAlways(TAG, method, e);
            }
        });
    }
}
