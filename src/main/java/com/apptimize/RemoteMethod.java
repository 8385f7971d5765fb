package com.apptimize;

import java.util.concurrent.Executor;

/** Mirrors a store's method calls and checksums to the SDK's other processes through the EventRouter. */
public class RemoteMethod {
    private final String name;
    private final EventRouter router;
    private final Ticker target;
    private final Executor thread;

    RemoteMethod(String name, EventRouter router, Ticker target, Executor thread) {
        this.name = name;
        this.router = router;
        this.target = target;
        this.thread = thread;
    }

    /**
     * On the mirror's thread: tells the other processes that `method` ran here with `args`, leaving checksum
     * `checksum`, then stops the target (a store schedules its save, which sends the new checksum).
     */
    public void call(final String method, final long checksum, final Object... args) {
        thread.execute(() -> {
            router.call(name, method, checksum, args);
            target.stop();
        });
    }

    /** Tells the other processes the current checksum so that they reload when theirs differs. */
    public void sync(long checksum) {
        router.sync(name, checksum);
    }
}
