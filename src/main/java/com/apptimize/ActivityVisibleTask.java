package com.apptimize;

import android.app.Activity;

/** Tracks the activity that became visible: its view record, its view infos and its layout listeners. */
class ActivityVisibleTask implements Runnable {
    final ScreenViewTracker tracker;

    ActivityVisibleTask(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        Activity activity = tracker.queue.getCurrentActivity();
        if (activity == null || !tracker.shouldTrack(activity)) {
            return;
        }
        ViewRecord view = tracker.getActivityView(activity);
        tracker.getActivityViewInfos(activity);
        ScreenViewTracker.callAttachListeners(tracker, view, ViewUtils.getRootView(activity));
    }
}
