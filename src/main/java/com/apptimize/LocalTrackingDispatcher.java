/*
 * TrackingDispatcher for the in-process case. Most operations do nothing and count reports 0.
 * recordError only starts the ticker of the named channel on the router. A listener stored by
 * setListener is called directly by notifyListener.
 */
package com.apptimize;

class LocalTrackingDispatcher extends TrackingDispatcher {
    private EventListener listener = null;
    private EventRouter router;

    public LocalTrackingDispatcher(EventRouter eventRouter) {
        this.router = eventRouter;
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public void flush() {
    }

    @Override
    public void recordEvent(String channelName, String eventName, long sequence, Object[] params) {
    }

    @Override
    public void recordError(String channelName, String eventName, long sequence, Object[] params) {
        // An error's only effect here is starting that channel's ticker. Its name, sequence and
        // params are not kept.
        this.router.channel(channelName).ticker().start();
    }

    @Override
    public void setListener(EventListener eventListener) {
        this.listener = eventListener;
    }

    @Override
    public void notifyListener() {
        // With no listener set, the notification is skipped.
        if (this.listener != null) {
            this.listener.onUpdate();
        }
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void connect() {
    }
}
