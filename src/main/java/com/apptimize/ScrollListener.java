package com.apptimize;

import android.view.ViewTreeObserver;

/** A scrolled screen is sent to the dashboard again. */
class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ScreenViewTracker tracker;

    ScrollListener(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.flush();
    }
}
