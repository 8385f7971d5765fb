package com.apptimize;

import android.app.Activity;

/** The activity that was shown, checked again when its task runs. */
class ExpectedActivityWatcher {
    final ViewLifecycle this$0;
    final Activity val$expectedActivity;

    ExpectedActivityWatcher(ViewLifecycle lifecycle, Activity expectedActivity) {
        this.this$0 = lifecycle;
        this.val$expectedActivity = expectedActivity;
    }
}
