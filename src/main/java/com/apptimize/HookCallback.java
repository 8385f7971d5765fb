package com.apptimize;

import android.view.View;

/** A view that the hooking engine tracked gets the current visual changes. */
class HookCallback implements TrackListener {
    final ViewTracker2 tracker;

    HookCallback(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onViewTracked(View view) {
        ViewTracker2.callPostRefresh(tracker, false);
    }
}
