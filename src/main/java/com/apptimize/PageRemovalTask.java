package com.apptimize;

class PageRemovalTask implements Runnable {
    final ViewTracker2 tracker;
    final TrackedPage page;

    PageRemovalTask(ViewTracker2 tracker, TrackedPage page) {
        this.tracker = tracker;
        this.page = page;
    }

    @Override
    public void run() {
        tracker.pageViews.remove(page);
    }
}
