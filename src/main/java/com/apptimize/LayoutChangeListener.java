package com.apptimize;

import android.view.ViewTreeObserver;

/** A new layout of a tracked screen is sent to the dashboard again. */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScreenViewTracker tracker;

    LayoutChangeListener(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.flush();
    }
}
