package com.apptimize;

import android.app.Activity;

/** Work that needs the activity on screen. */
interface ActivityCallback {
    void onActivity(Activity activity);
}
