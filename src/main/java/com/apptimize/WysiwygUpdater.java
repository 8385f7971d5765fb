package com.apptimize;

/** Runs the dashboard's view work on the activity on screen, through the view queue. */
class WysiwygUpdater {
    final ScreenViewTracker owner;

    WysiwygUpdater(ScreenViewTracker owner) {
        this.owner = owner;
    }

    void apply(final WysiwygTask task) {
        owner.queue.runOnActivity(task::applyWysiwyg);
    }
}
