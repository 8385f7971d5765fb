package com.apptimize;

import android.view.View;

class PageEventCallback {
    final ViewTracker2 tracker;

    PageEventCallback(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    void onPageShown(TrackedPage page, View root) {
        ViewTracker2.callTrackPageView(tracker, page, root);
    }

    void onPageRemoved(TrackedPage page) {
        ViewTracker2.callRemovePageViews(tracker, page);
    }
}
