package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Runs on EventRecorder's Handler thread and tells the waiting recorder it got there. */
class HandlerSyncTask implements Runnable {
    final EventRecorder recorder;
    final CountDownLatch latch;

    HandlerSyncTask(EventRecorder recorder, CountDownLatch latch) {
        this.recorder = recorder;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
