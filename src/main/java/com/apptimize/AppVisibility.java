package com.apptimize;

/** The last change the app's listeners heard. */
enum AppVisibility {
    NONE, LAUNCHED, RESUMED, BACKGROUNDED
}
