/*
 * Runnable that passes its recorder, activity, screenshot bitmap and JSON view hierarchy to
 * SessionRecorder.callProcessScreenshot, with false as the last argument.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ViewHierarchySaveTask implements Runnable {
    final Activity activity;
    final SessionRecorder owner;
    final JSONArray hierarchy;
    final Bitmap shotBitmap;

    ViewHierarchySaveTask(SessionRecorder owner, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.owner = owner;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.hierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        SessionRecorder.callProcessScreenshot(this.owner, this.activity, this.shotBitmap, this.hierarchy, false);
    }
}
