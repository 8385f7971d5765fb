package com.apptimize;

import android.view.View;

/** Called by the hooking engine when a child view is added to a view group: the child is tracked. */
class ChildViewHook {
    private final ViewTracker tracker;

    ChildViewHook(ViewTracker tracker) {
        this.tracker = tracker;
    }

    void onChildAdded(View child) {
        tracker.track(child);
    }
}
