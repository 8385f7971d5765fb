package com.apptimize;

import android.app.Application;
import android.content.Context;

/** Makes the activity monitor for API 14 and later (Application lifecycle callbacks). */
final class ActivityMonitors {
    private ActivityMonitors() {
    }

    static ActivityListener create(Context context) {
        return new LifecycleRegistry((Application) context.getApplicationContext());
    }
}
