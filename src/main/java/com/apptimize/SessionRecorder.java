/*
 * Captures the screen on display and sends it to the dashboard. refresh posts a job to the queue
 * that builds the view JSON and takes a screenshot of the current activity, then hands both to a
 * thread-pool task. processScreenshot compresses the image, builds the capture JSON, keeps it as
 * lastCapture and sends it. The label set by applyConfig is guarded by this object's lock.
 * applyChanges passes change sets to a WysiwygUpdater.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sends the screen on display (its view JSON and a screenshot) to the dashboard, and applies its view changes. */
class SessionRecorder {
    static final String TAG = SessionRecorder.class.getSimpleName();
    private final ScreenViewTracker tracker;
    private final ServerMessageHandler server;
    private final DeviceStateCache settings;
    private final ViewLifecycle queue;
    private final WysiwygUpdater updater;
    /**
     * Guarded by this object's lock, since it is set and read on different threads.
     */
    private String label;
    /** The last capture handed to the dashboard. */
    volatile JSONObject lastCapture;

    SessionRecorder(ScreenViewTracker tracker, ServerMessageHandler server, DeviceStateCache settings, ViewLifecycle queue) {
        this.tracker = tracker;
        this.server = server;
        this.settings = settings;
        this.queue = queue;
        this.updater = new WysiwygUpdater(tracker);
    }

    synchronized void setLabel(String label) {
        this.label = label;
    }

    /** While the dashboard is linked, captures the screen on display on the main thread and hands it on. */
    void refresh() {
        // Does nothing unless a server exists, is ready and settings.isEnabled() returns false.
        if (server == null || !server.isReady() || settings.isEnabled()) {
            return;
        }
        queue.post(new Runnable() {
            public void run() {
                Activity activity = queue.getCurrentActivity();
                // No activity on display means no capture.
                if (activity == null) {
                    return;
                }
                try {
                    JSONArray views = tracker.buildViewJson(activity);
                    // The screenshot is drawn on the queue thread, while the work done with it is
                    // moved to the thread pool.
                    ThreadPools.threadPool.execute(new ViewHierarchySaveTask(SessionRecorder.this, activity, takeScreenshot(activity), views));
                } catch (JSONException e) {
                    ApptimizeLog.error(TAG, e.getMessage());
                }
            }
        });
    }

    void applyChanges(JSONObject changes) {
        updater.apply(new SetWysiwygDataCallback(updater, changes));
    }

    static Bitmap takeScreenshot(Activity activity) {
        View root = ViewUtils.getRootView(activity);
        // Sizes are clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height; a root that has not been laid out gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void callProcessScreenshot(SessionRecorder recorder, Activity activity, Bitmap shot, JSONArray views, boolean forHeatMap) {
        recorder.processScreenshot(activity, shot, views, forHeatMap);
    }

    /** Compresses the screenshot and sends it with the view JSON. */
    void processScreenshot(Activity activity, Bitmap shot, JSONArray views, boolean forHeatMap) {
        CompressedImage image = new BitmapProcessor().compressImage(shot, forHeatMap);
        try {
            JSONObject capture = new JSONObject();
            capture.put("activity", activity.getClass().getName());
            synchronized (this) {
                // A null label makes org.json drop the key, so the capture has no "label" until
                // one is set.
                capture.put("label", label);
            }
            capture.put("screenshot", Base64Encoder.encode(image.toByteArray()));
            capture.put("scale", image.scale);
            capture.put("heatMap", forHeatMap);
            // A null view list leaves the "views" key out.
            if (views != null) {
                capture.put("views", views);
            }
            // Set even when there is no server; a JSONException above skips both this and the
            // send.
            lastCapture = capture;
            if (server != null) {
                server.sendMessage(capture);
            }
        } catch (JSONException e) {
            ApptimizeLog.error(TAG, e.getMessage());
        }
    }
}
