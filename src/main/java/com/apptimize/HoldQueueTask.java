package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Holds the recorder's thread (no event is stamped) until EventRecorder.onFinish releases the latch. */
class HoldQueueTask implements Runnable {
    final EventRecorder recorder;
    final CountDownLatch latch;

    HoldQueueTask(EventRecorder recorder, CountDownLatch latch) {
        this.recorder = recorder;
        this.latch = latch;
    }

    @Override
    public void run() {
        EventRecorder.callEnsureHandler(recorder);
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
