/*
 * Runnable that tracks one page against the activity that is current when it runs, not when it was
 * created, by passing that activity, the page and the root view through three tracker steps in
 * turn.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PageTrackTask implements Runnable {
    final ScreenViewTracker tracker;
    final TrackedPage page;
    final View rootView;

    PageTrackTask(ScreenViewTracker tracker, TrackedPage page, View rootView) {
        this.tracker = tracker;
        this.page = page;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        Activity activity = tracker.queue.getCurrentActivity();
        // The view record built here is the one whose listeners are attached to the root view two
        // steps later, so this call comes first.
        ViewRecord view = ScreenViewTracker.callGetPageView(tracker, activity, page, rootView);
        ScreenViewTracker.callGetPageViewInfos(tracker, activity, page);
        ScreenViewTracker.callAttachListeners(tracker, view, rootView);
    }
}
