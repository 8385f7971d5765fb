package com.apptimize;

/** Runs the processing of an entry, then tells the listeners that it is done. */
class FinishNotifier implements Runnable {
    private final ListenerList<RefreshListener> listeners;
    private final Runnable task;
    private final Entry entry;

    FinishNotifier(ListenerList<RefreshListener> listeners, Runnable task, Entry entry) {
        this.listeners = listeners;
        this.task = task;
        this.entry = entry;
    }

    @Override
    public void run() {
        task.run();
        for (RefreshListener listener : listeners) {
            listener.onFinish(entry);
        }
    }
}
