/*
 * Callback contract for receiving an activity, session data or view-lifecycle state.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    void handleActivity(Activity activity);

    void handleSession(SessionData sessionData);

    void handleState(ViewLifecycleListener viewLifecycleListener);
}
