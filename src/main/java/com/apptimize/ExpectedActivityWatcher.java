package com.apptimize;

import android.app.Activity;

/** The activity that was shown, checked again when its task runs. */
class ExpectedActivityWatcher {
    final ViewLifecycle lifecycle;
    final Activity expectedActivity;

    ExpectedActivityWatcher(ViewLifecycle lifecycle, Activity expectedActivity) {
        this.lifecycle = lifecycle;
        this.expectedActivity = expectedActivity;
    }
}
