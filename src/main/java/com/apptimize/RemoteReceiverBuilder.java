package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/** Collects the methods of a store that its RemoteReceiver runs on the store's thread. */
public class RemoteReceiverBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    public RemoteReceiverBuilder(Object target) {
        this.target = target;
    }

    public RemoteReceiverBuilder register(String method, Method handler) {
        handler.setAccessible(true);
        methods.put(method, handler);
        return this;
    }

    public RemoteReceiver build(Executor thread) {
        return new RemoteReceiver(new MethodInvoker(target, methods), thread);
    }
}
