/*
 * Forwards activity lifecycle events to an ActivityTracker. Start goes to onActivityStarted, and
 * resume and pause go through the tracker's static helpers. Stop removes the activity from the
 * tracker's resumed set and, once that set is empty, asks the tracker to schedule backgrounding.
 */
package com.apptimize;

import android.app.Activity;

/** The activity callbacks ActivityTracker registers with the activity monitor. */
class ActivityCallbacks implements SessionData {
    final ActivityTracker tracker;

    ActivityCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    public void activityCreated(Activity activity) {
    }

    public void activityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    public void activityResumed(Activity activity) {
        ActivityTracker.callRemovePausedActivity(tracker, activity);
    }

    public void activityPaused(Activity activity) {
        ActivityTracker.callAddPausedActivity(tracker, activity);
    }

    public void activityStopped(Activity activity) {
        boolean last;
        // Locking on the tracker makes the removal and the emptiness check one step, so two
        // activities stopping together cannot both miss the empty set.
        synchronized (tracker) {
            tracker.resumedActivities.remove(activity);
            last = tracker.resumedActivities.isEmpty();
        }
        // The background call is made outside the lock.
        if (last) {
            ActivityTracker.callScheduleBackground(tracker, tracker.isCalledFromMethod());
        }
    }

    public void activitySaveInstanceState(Activity activity) {
    }

    public void activityDestroyed(Activity activity) {
    }
}
