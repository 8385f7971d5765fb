package com.apptimize;

import android.app.Activity;

/** Hears the app come to the foreground, resume, and go to the background. */
public interface AppStateListener {
    void onAppStarted(Activity activity);

    void onAppResumed(Activity activity);

    void onAppBackgrounded();
}
