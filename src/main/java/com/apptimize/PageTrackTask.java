package com.apptimize;

import android.app.Activity;
import android.view.View;

class PageTrackTask implements Runnable {
    final ViewTracker2 tracker;
    final TrackedPage page;
    final View rootView;

    PageTrackTask(ViewTracker2 tracker, TrackedPage page, View rootView) {
        this.tracker = tracker;
        this.page = page;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        Activity activity = tracker.queue.getCurrentActivity();
        ViewRecord view = ViewTracker2.callGetPageView(tracker, activity, page, rootView);
        ViewTracker2.callGetPageViewInfos(tracker, activity, page);
        ViewTracker2.callAttachListeners(tracker, view, rootView);
    }
}
