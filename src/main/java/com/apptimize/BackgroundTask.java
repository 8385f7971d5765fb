package com.apptimize;

/** Run by ActivityTracker's DelayedRunner 600 ms after the last activity stopped. */
class BackgroundTask implements Runnable {
    final ActivityTracker tracker;

    BackgroundTask(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onAppBackground();
    }
}
