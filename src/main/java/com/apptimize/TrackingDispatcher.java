/*
 * Abstract contract for dispatchers, such as the local and Messenger-based ones. Callers record
 * events and errors per channel with a sequence and params, manage a listener, and drive the
 * connection through flush, shutdown and connect.
 */
package com.apptimize;

abstract class TrackingDispatcher {
    /**
     * Meaning differs by subclass: the local dispatcher returns 0 and the Messenger one returns
     * its process id.
     */
    abstract int count();

    abstract void flush();

    abstract void recordError(String channelName, String eventName, long sequence, Object[] params);

    abstract void recordEvent(String channelName, String eventName, long sequence, Object[] params);

    abstract void setListener(EventListener eventListener);

    abstract void notifyListener();

    abstract void shutdown();

    abstract void connect();
}
