/*
 * Holds a SessionRecorder, an activity and a bitmap fixed at construction. When run, it hands all
 * three to SessionRecorder.callProcessScreenshot, with null and true as the last two arguments.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotRunnable implements Runnable
{
    final Activity activity;
    final Bitmap shotBitmap;
    final SessionRecorder sessionRecorder;

    ScreenshotRunnable(SessionRecorder sessionRecorder, Activity activity, Bitmap image)
    {
        this.sessionRecorder = sessionRecorder;
        this.activity = activity;
        this.shotBitmap = image;
    }

    @Override
    public void run()
    {
        SessionRecorder.callProcessScreenshot(sessionRecorder, activity, shotBitmap, null, true);
    }
}
