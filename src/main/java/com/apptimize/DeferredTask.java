package com.apptimize;

/** Work queued for the main thread; its caller waits on it until `executed`. */
class DeferredTask {
    final Runnable task;
    boolean executed = false;

    DeferredTask(Runnable task) {
        this.task = task;
    }
}
