package com.apptimize;

import android.app.Application;

/**
 * A helper class to register for Android activity lifecycle callbacks.
 */
class LifecycleRegistrar {

    // Registers Activity lifecycle callbacks.

    private static void registerCallbacks(Application application,
                                          Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    // Gives other classes access to registerCallbacks.
    static void register(Application application,
                         Application.ActivityLifecycleCallbacks callbacks) {
        registerCallbacks(application, callbacks);
    }
}
