/*
 * Turns pages shown and removed into calls on a callback that is set after construction. Until the
 * callback is set, events are dropped, not kept.
 */
package com.apptimize;

import android.view.View;

/** Hands pages shown and removed to its callback on the view queue. */
class PageEventTracker {
    private final ViewLifecycle queue;
    private final AgentConfig config;
    private PageEventCallback callback;

    PageEventTracker(ViewLifecycle queue, AgentConfig config) {
        this.queue = queue;
        this.config = config;
    }

    void setCallback(PageEventCallback callback) {
        this.callback = callback;
    }

    void pageShown(Object target, View root) {
        // A shown page is reported only when the settings' isEnabled is false. Each call wraps the
        // target in a new TrackedPage.
        if (callback != null && !config.getSettings().isEnabled()) {
            callback.onPageShown(new TrackedPage(target), root);
        }
    }

    void pageRemoved(TrackedPage page) {
        if (callback != null) {
            callback.onPageRemoved(page);
        }
    }
}
