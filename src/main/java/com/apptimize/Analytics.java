/*
 * Writes SDK trace events to the log at verbose level. Each helper joins the event name and its
 * value into one string, so a null value prints as "null", and logView logs only the view's class
 * name.
 */
package com.apptimize;

import android.view.View;

/** Internal trace of what the SDK did (metrics, enrollments, views), written to the SDK log. */
final class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    private Analytics() {
    }

    static void record(String event, Object value) {
        ApptimizeLog.verbose(TAG, event + value);
    }

    static void recordValue(String event, Object value) {
        record(event, value);
    }

    static void track(String event) {
        ApptimizeLog.verbose(TAG, event);
    }

    static void trackValue(String event, long value) {
        record(event, value);
    }

    static void logView(String event, View view) {
        record(event, view == null ? null : view.getClass().getName());
    }

    static void logElement(String event, ElementRecord element) {
        record(event, element);
    }
}
