package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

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

    /** A mirror that sends its calls, and has the target stop, on the given thread (a store's thread). */
    public RemoteMethod build(AgentConfig.Worker thread) {
        return build(thread.router(), thread);
    }

    /** A mirror of the running setup (whose options these are) that sends its calls on the caller's thread. */
    public RemoteMethod build(ApptimizeOptions options) {
        return build(Apptimize.agent.getEventRouter(), Runnable::run);
    }

    private RemoteMethod build(EventRouter router, Executor thread) {
        String name;
        synchronized (built) {
            name = target.getClass().getName() + ':' + built.merge(target.getClass().getName(), 1, Integer::sum);
        }
        router.register(name, target, methods);
        return new RemoteMethod(name, router, target, thread);
    }
}
