package com.apptimize;

import java.util.concurrent.Executor;

/** Runs a store's registered method on the store's thread, for a call made on another thread. */
public class RemoteReceiver {
    static final String TAG = RemoteReceiver.class.getSimpleName();
    private final MethodInvoker invoker;
    private final Executor thread;

    RemoteReceiver(MethodInvoker invoker, Executor thread) {
        this.invoker = invoker;
        this.thread = thread;
    }

    public void call(final String method, final Object... args) {
        thread.execute(() -> {
            try {
                invoker.invoke(method, args);
            } catch (Exception e) {
                ApptimizeLog.errorAlways(TAG, method, e);
            }
        });
    }
}
