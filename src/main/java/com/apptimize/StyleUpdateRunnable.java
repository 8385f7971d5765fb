/*
 * Holds a style version and style list given at construction and, when run, enqueues a
 * StyleUpdateCallback built from itself onto the tracker's queue.
 */
package com.apptimize;

import java.util.List;

class StyleUpdateRunnable implements Runnable
{
    final List styles;
    final Integer styleVersion;
    final ScreenViewTracker viewTracker;

    StyleUpdateRunnable(ScreenViewTracker viewTracker, Integer styleVersion, List styles)
    {
        this.viewTracker = viewTracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    public void run()
    {
        viewTracker.queue.enqueue(new StyleUpdateCallback(this));
    }
}
