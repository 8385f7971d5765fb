package com.apptimize;

/** Posted to the main looper so the executor's pending main-thread work runs there. */
class PendingDrainTask implements Runnable {
    final MainThreadExecutor executor;

    PendingDrainTask(MainThreadExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        executor.drainPending();
    }
}
