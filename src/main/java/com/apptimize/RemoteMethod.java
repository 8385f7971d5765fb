package com.apptimize;

/** Mirrors a store's method calls and checksums to the SDK's other processes through the EventRouter. */
public class RemoteMethod {
    private final String name;
    private final EventRouter router;

    RemoteMethod(String name, EventRouter router) {
        this.name = name;
        this.router = router;
    }

    /** Tells the other processes that `method` ran here with `args`, leaving checksum `checksum`. */
    public void call(String method, long checksum, Object... args) {
        router.call(name, method, checksum, args);
    }

    /** Tells the other processes the current checksum so that they reload when theirs differs. */
    public void sync(long checksum) {
        router.sync(name, checksum);
    }
}
