/*
 * Receives one call for each step of an Activity's lifecycle, from creation to destruction, each
 * given the activity concerned.
 */
package com.apptimize;

import android.app.Activity;

/** Receives the activity lifecycle callbacks that LifecycleDispatcher hands on. */
public interface SessionData {
    void activityCreated(Activity activity);

    void activityStarted(Activity activity);

    void activityResumed(Activity activity);

    void activityPaused(Activity activity);

    void activityStopped(Activity activity);

    void activitySaveInstanceState(Activity activity);

    void activityDestroyed(Activity activity);
}
