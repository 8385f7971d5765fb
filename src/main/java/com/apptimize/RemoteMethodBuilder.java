package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Collects the methods of a store that other processes may replay, then registers them under the store's name. */
public class RemoteMethodBuilder {
    private static final Map<String, Integer> built = new HashMap<>();
    private final Ticker target;
    private final Map<String, Method> methods = new HashMap<>();

    public RemoteMethodBuilder(Ticker target) {
        this.target = target;
    }

    public RemoteMethodBuilder bind(String method, Method handler) {
        methods.put(method, handler);
        return this;
    }

    public RemoteMethod build(AgentConfig config) {
        String name;
        synchronized (built) {
            name = target.getClass().getName() + ':' + built.merge(target.getClass().getName(), 1, Integer::sum);
        }
        config.getEventRouter().register(name, target, methods);
        return new RemoteMethod(name, config.getEventRouter());
    }
}
