package com.apptimize;

import java.util.ArrayList;

/** Drops every visual change and applies that to the tracked views. */
class ResetTask implements Runnable {
    final ScreenViewTracker tracker;

    ResetTask(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        RefreshTask.apply(tracker, new ArrayList<Flags>());
    }
}
