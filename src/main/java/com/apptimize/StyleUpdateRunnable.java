package com.apptimize;

import java.util.List;

class StyleUpdateRunnable implements Runnable
{
    final List styles;
    final Integer styleVersion;
    final ScreenViewTracker viewTracker;

    StyleUpdateRunnable(ScreenViewTracker viewtracker, Integer integer, List list)
    {
        viewTracker = viewtracker;
        styleVersion = integer;
        styles = list;
    }

    public void run()
    {
        viewTracker.queue.enqueue(new StyleUpdateCallback(this));
    }
}
