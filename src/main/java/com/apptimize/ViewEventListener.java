package com.apptimize;

import android.app.Activity;
import android.view.View;

/** Follows the views (fragments and the like) that the hooking engine reports, for the view tracker. */
class ViewEventListener implements ViewLifecycleListener {
    final ViewTracker2 tracker;

    ViewEventListener(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    public void onCreated(Object view) {
        ViewTracker2.callClearObjectViews(tracker, view);
    }

    public void onActivityAttached(Object root, Activity activity) {
        ViewTracker2.callRememberVisibility(tracker, root, activity);
    }

    public void onViewAttached(Object root, View parent) {
        ViewTracker2.callTrackObjectView(tracker, root, parent, null);
    }

    public void onResumed(Object view) {
        ViewTracker2.callPostRefresh(tracker, false);
    }

    public void onDestroyed(Object view) {
        ViewTracker2.callRemoveObjectViews(tracker, view);
    }
}
