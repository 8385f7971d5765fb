/*
 * Activity callback that ignores the activity it is given and runs the stored runnable.
 */
package com.apptimize;

import android.app.Activity;

class RunOnActivityCallback implements ActivityCallback {
    final Runnable runnable;
    final ViewLifecycle owner;

    RunOnActivityCallback(ViewLifecycle owner, Runnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public void onActivity(Activity activity) {
        this.runnable.run();
    }
}
