package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The visual editor's main-thread queue: view work runs on the main thread once an activity is shown. */
public class ViewLifecycle {
    static final String TAG = ViewLifecycle.class.getSimpleName();
    public static boolean debug;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ActivityCallback> pending = new ArrayList<ActivityCallback>();
    private Activity current;

    /** Runs the work on the main thread for the shown activity (at once when one is shown, else when one is). */
    public void post(Runnable runnable) {
        runOnActivity(new RunOnActivityCallback(this, runnable));
    }

    public void postOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    /** Runs the work on the main thread after the view work already queued. */
    public void enqueue(Runnable runnable) {
        handler.post(runnable);
    }

    synchronized void runOnActivity(final ActivityCallback callback) {
        final Activity activity = current;
        if (activity == null) {
            pending.add(callback);
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                callback.onActivity(activity);
            }
        });
    }

    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
        synchronized (this) {
            pending.clear();
        }
    }

    public synchronized Activity getCurrentActivity() {
        return current;
    }

    public synchronized void activityShown(Activity activity) {
        current = activity;
        handler.post(new ExpectedActivityTask(new ExpectedActivityWatcher(this, activity)));
    }

    public synchronized void activityHidden(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    /** Runs the callbacks that waited for an activity, if the expected one is still shown. */
    static void handleExpectedActivity(ViewLifecycle lifecycle, Activity expected) {
        List<ActivityCallback> callbacks;
        synchronized (lifecycle) {
            if (lifecycle.current != expected) {
                return;
            }
            callbacks = new ArrayList<ActivityCallback>(lifecycle.pending);
            lifecycle.pending.clear();
        }
        for (ActivityCallback callback : callbacks) {
            callback.onActivity(expected);
        }
    }

    public void checkActivity(Activity activity) {
        if (activity == null) {
            ApptimizeLog.error(TAG, "no activity");
        }
    }

    public void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ApptimizeLog.error(TAG, "view work off the main thread");
        }
    }

    public void beforeBuildJson() {
        checkThread();
    }

    public void beforeApplyBindings() {
        checkThread();
    }

    public void addLayoutListener(View view, LayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
