package com.apptimize;

import android.view.View;

/** Called by the hooking engine after a tracked view's hooked method ran: tells the tracker's listeners. */
class ViewHook {
    private final ViewTracker tracker;

    ViewHook(ViewTracker tracker) {
        this.tracker = tracker;
    }

    void onCalled(View view) {
        tracker.viewIds.put(view, tracker.viewIds.size());
        for (TrackListener listener : tracker.listeners) {
            listener.onViewTracked(view);
        }
    }
}
