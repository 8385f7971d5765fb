/*
 * Forwards lifecycle events from the hooking engine to static helpers of ScreenViewTracker. A
 * created object has its views cleared, and attachment to an activity or to a parent view hands
 * the root on to the tracker. A resume posts a refresh with false, and a destroyed object has its
 * views removed.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/** Follows the views (fragments and the like) that the hooking engine reports, for the view tracker. */
class ViewEventListener implements ViewLifecycleListener {
    final ScreenViewTracker tracker;

    ViewEventListener(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    public void onCreated(Object view) {
        ScreenViewTracker.callClearObjectViews(tracker, view);
    }

    public void onActivityAttached(Object root, Activity activity) {
        ScreenViewTracker.callRememberVisibility(tracker, root, activity);
    }

    public void onViewAttached(Object root, View parent) {
        ScreenViewTracker.callTrackObjectView(tracker, root, parent, null);
    }

    public void onResumed(Object view) {
        ScreenViewTracker.callPostRefresh(tracker, false);
    }

    public void onDestroyed(Object view) {
        ScreenViewTracker.callRemoveObjectViews(tracker, view);
    }
}
