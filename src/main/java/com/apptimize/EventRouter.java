package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps the SDK's shared objects (channels) in step across the app's processes. Calls and
 * checksums go out through a TrackingDispatcher: MessengerDispatcher to ApptimizeService when
 * the app has activities in another process, else LocalTrackingDispatcher. Also owns the
 * thread that BoundProxy calls run on.
 */
public class EventRouter {
    static final String TAG = EventRouter.class.getSimpleName();
    static boolean flowFlag;
    static boolean skipLoops;

    private final Context context;
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    final TrackingDispatcher dispatcher;
    private volatile Thread thread;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            thread = new Thread(runnable, TAG);
            return thread;
        }
    });
    private Boolean local;

    public EventRouter(Context context, ApptimizeConfig config) {
        this.context = context;
        if (DeviceEnvironment.hasActivityInOtherProcess(context)) {
            dispatcher = new MessengerDispatcher(this, context, config);
        } else {
            dispatcher = new LocalTrackingDispatcher(this);
        }
        dispatcher.connect();
    }

    /** A shared object, its checksum (Ticker.now) and the methods other processes may call. */
    static final class Channel {
        final Ticker target;
        final Map<String, Method> methods;

        Channel(Ticker target, Map<String, Method> methods) {
            this.target = target;
            this.methods = methods;
        }

        Ticker ticker() {
            return target;
        }

        /** Applies a call made in another process and returns the checksum it leads to here. */
        long countFor(String name, Object[] args) {
            Method method = methods.get(name);
            if (method != null) {
                try {
                    synchronized (target) {
                        method.invoke(target, args);
                    }
                } catch (Exception e) {
                    ApptimizeLog.errorAlways(TAG, name, e);
                }
            }
            return target.now();
        }
    }

    public void register(String name, Ticker target, Map<String, Method> methods) {
        for (Method method : methods.values()) {
            method.setAccessible(true);
        }
        channels.put(name, new Channel(target, methods));
    }

    Channel channel(String name) {
        return channels.get(name);
    }

    /** Tells the other processes that `method` ran here with `args`, leaving checksum `checksum`. */
    public void call(String name, String method, long checksum, Object[] args) {
        dispatcher.recordEvent(name, method, checksum, args);
    }

    /** Tells the other processes the channel's checksum so they can compare theirs. */
    public void sync(String name, long checksum) {
        dispatcher.recordError(name, name, checksum, new Object[0]);
    }

    /** True in the process that hosts ApptimizeService: it relays without a round trip. */
    synchronized boolean isLocal() {
        if (local == null) {
            String current = Application.getProcessName();
            local = current.equals(DeviceEnvironment.getServiceProcessName(context, ApptimizeService.class.getName()));
        }
        return local;
    }

    void dispatchError(Message message) {
        IpcRegistry.get().relayChecksum(message);
    }

    void dispatchEvent(Message message) {
        IpcRegistry.get().relayCall(message);
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }

    public boolean isCurrentThread() {
        return Thread.currentThread() == thread;
    }

    /** Hooked methods run on the router's thread; logs a call that arrives elsewhere. */
    public void onHookInvoked() {
        if (!isCurrentThread()) {
            ApptimizeLog.errorAlways(TAG, Thread.currentThread().getName());
        }
    }
}
