package com.apptimize;

import android.view.ViewTreeObserver;

/** A new layout of a tracked screen is sent to the dashboard again. */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker2 tracker;

    LayoutChangeListener(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.flush();
    }
}
