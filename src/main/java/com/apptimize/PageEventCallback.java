/*
 * Forwards page shown and page removed events to the ScreenViewTracker's static helpers, passing
 * the tracker it holds along with the page.
 */
package com.apptimize;

import android.view.View;

class PageEventCallback {
    final ScreenViewTracker tracker;

    PageEventCallback(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    void onPageShown(TrackedPage page, View root) {
        ScreenViewTracker.callTrackPageView(tracker, page, root);
    }

    void onPageRemoved(TrackedPage page) {
        ScreenViewTracker.callRemovePageViews(tracker, page);
    }
}
