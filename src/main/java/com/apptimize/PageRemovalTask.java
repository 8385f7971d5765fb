/*
 * Runnable that, when run, drops one tracked page from the tracker's pageViews collection on the
 * thread executing it.
 */
package com.apptimize;

class PageRemovalTask implements Runnable {
    final ScreenViewTracker tracker;
    final TrackedPage page;

    PageRemovalTask(ScreenViewTracker tracker, TrackedPage page) {
        this.tracker = tracker;
        this.page = page;
    }

    @Override
    public void run() {
        tracker.pageViews.remove(page);
    }
}
