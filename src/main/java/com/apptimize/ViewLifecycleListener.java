package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Listens to view lifecycle events.
 */
public interface ViewLifecycleListener {
    /**
     * Called when a view is created.
     */
    void onCreated(Object view);

    /**
     * Called when a view is attached to an activity.
     */
    void onActivityAttached(Object root, Activity activity);

    /**
     * Called when a view is attached below a parent view.
     */
    void onViewAttached(Object root, View parent);

    /**
     * Called when a view is resumed.
     */
    void onResumed(Object view);

    /**
     * Called when a view is destroyed.
     */
    void onDestroyed(Object view);
}
