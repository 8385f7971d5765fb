package com.apptimize;

import android.view.View;

/** A view that the hooking engine tracked gets the current visual changes. */
class HookCallback implements TrackListener {
    final ScreenViewTracker tracker;

    HookCallback(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onViewTracked(View view) {
        ScreenViewTracker.callPostRefresh(tracker, false);
    }
}
