package com.apptimize;

import android.app.Activity;

/**
 * Suspends the {@link ExperimentManager} while the app is in the background and resumes it when the app returns.
 */
class ManagerCallback implements AppStateListener {
    final ExperimentManager manager;

    ManagerCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAppStarted(Activity activity) {
        // the first launch follows no suspension
    }

    @Override
    public void onAppResumed(Activity activity) {
        manager.changeSuspendCount(-1);
    }

    @Override
    public void onAppBackgrounded() {
        manager.changeSuspendCount(1);
    }
}
