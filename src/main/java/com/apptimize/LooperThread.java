/*
 * Thread that runs a Looper. getLooper waits on a latch until run has prepared the looper and
 * stored it.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    final EventRecorder recorder;
    private Looper looper;
    private CountDownLatch readyLatch;

    LooperThread(EventRecorder recorder) {
        readyLatch = new CountDownLatch(1);
        this.recorder = recorder;
    }

    public Looper getLooper() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            // Returns null if interrupted before the looper is ready.
            return null;
        }
        return looper;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        // Counted down only after looper is assigned, so a caller released from the latch sees the
        // stored looper.
        readyLatch.countDown();
        Looper.loop();
    }
}
