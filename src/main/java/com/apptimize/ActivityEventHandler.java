/*
 * Passes resume, pause and destroy events to a ScreenViewTracker. Resume marks the activity
 * visible, pause marks it hidden, and destroy clears the views kept for it. The other events are
 * ignored.
 */
package com.apptimize;

import android.app.Activity;

/** Follows the app's activities for the view tracker. */
class ActivityEventHandler implements SessionData {
    final ScreenViewTracker tracker;

    ActivityEventHandler(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    public void activityCreated(Activity activity) {
    }

    public void activityStarted(Activity activity) {
    }

    public void activityResumed(Activity activity) {
        ScreenViewTracker.callOnActivityVisible(tracker, activity);
    }

    public void activityPaused(Activity activity) {
        tracker.onActivityHidden(activity);
    }

    public void activityStopped(Activity activity) {
    }

    public void activitySaveInstanceState(Activity activity) {
    }

    public void activityDestroyed(Activity activity) {
        tracker.clearActivityViews(activity);
    }
}
