/*
 * Forwards each Android activity lifecycle callback to the SessionData entries in host.sessions,
 * calling the matching activity method with the activity. Every callback works the same way: it
 * reads LifecycleFlags.debug once, then walks the sessions in iteration order. When that flag is
 * true, the loop stops after the first session, so later sessions never see that event. The Bundle
 * arguments are not passed on.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Dispatches lifecycle events to activity state trackers.
 */
class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks
{
    /**
     * The sessions are read from this host on every callback, so a change to host.sessions takes
     * effect from the next event.
     */
    final LifecycleRegistry host;

    LifecycleDispatcher(LifecycleRegistry host)
    {
        this.host = host;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // The flag is read once per callback, so a change during the loop does not affect the
        // event being dispatched.
        boolean LOG = LifecycleFlags.debug;
        for (SessionData state : host.sessions) {
            state.activityCreated(activity);
            if (LOG) {
                break;
            }
        }
    }

    public void onActivityStarted(Activity activity)
    {
        boolean LOG = LifecycleFlags.debug;
        for (SessionData state : host.sessions) {
            state.activityStarted(activity);
            if (LOG) {
                break;
            }
        }
    }

    public void onActivityResumed(Activity activity)
    {
        boolean LOG = LifecycleFlags.debug;
        for (SessionData state : host.sessions) {
            state.activityResumed(activity);
            if (LOG) {
                break;
            }
        }
    }

    public void onActivityPaused(Activity activity)
    {
        boolean LOG = LifecycleFlags.debug;
        for (SessionData state : host.sessions) {
            state.activityPaused(activity);
            if (LOG) {
                break;
            }
        }
    }

    public void onActivityStopped(Activity activity)
    {
        boolean LOG = LifecycleFlags.debug;
        for (SessionData state : host.sessions) {
            state.activityStopped(activity);
            if (LOG) {
                break;
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        boolean LOG = LifecycleFlags.debug;
        for (SessionData state : host.sessions) {
            // Only the activity is forwarded; outState is not touched here.
            state.activitySaveInstanceState(activity);
            if (LOG) {
                break;
            }
        }
    }

    public void onActivityDestroyed(Activity activity)
    {
        boolean LOG = LifecycleFlags.debug;
        for (SessionData state : host.sessions) {
            state.activityDestroyed(activity);
            if (LOG) {
                break;
            }
        }
    }
}
