package com.apptimize;

/** Tells the listeners that an entry starts to be processed, then runs the processing. */
class StartNotifier implements Runnable {
    private final ListenerList<RefreshListener> listeners;
    private final Runnable task;
    private final Entry entry;

    StartNotifier(ListenerList<RefreshListener> listeners, Runnable task, Entry entry) {
        this.listeners = listeners;
        this.task = task;
        this.entry = entry;
    }

    @Override
    public void run() {
        for (RefreshListener listener : listeners) {
            listener.onStart(entry);
        }
        task.run();
    }
}
