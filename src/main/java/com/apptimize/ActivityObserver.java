/*
 * Keeps the AppManager's current activity in step with the lifecycle. The constructor registers it
 * with the monitor, resume sets the activity, and pause clears it.
 */
package com.apptimize;

import android.app.Activity;

/** Follows the activity on screen for the runtime (AppManager.getCurrentActivity). */
class ActivityObserver implements SessionData {
    final AgentConfig config;
    final AppManager runtime;

    ActivityObserver(ActivityListener monitor, AgentConfig config, AppManager runtime) {
        this.config = config;
        this.runtime = runtime;
        monitor.handleSession(this);
    }

    public void activityCreated(Activity activity) {
    }

    public void activityStarted(Activity activity) {
    }

    public void activityResumed(Activity activity) {
        runtime.setCurrentActivity(activity);
    }

    public void activityPaused(Activity activity) {
        // The activity is cleared only if it is still the current one, so a late pause of A after
        // B has resumed leaves B in place.
        if (runtime.getCurrentActivity() == activity) {
            runtime.setCurrentActivity(null);
        }
    }

    public void activityStopped(Activity activity) {
    }

    public void activitySaveInstanceState(Activity activity) {
    }

    public void activityDestroyed(Activity activity) {
    }
}
