package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the visual changes of the active experiments current and applies them to the tracked views, once the
 * tracker's ImageLoader has loaded the images that they name.
 */
class RefreshTask implements Runnable {
    final ScreenViewTracker tracker;
    final boolean forceApply;

    RefreshTask(ScreenViewTracker tracker, boolean forceApply) {
        this.tracker = tracker;
        this.forceApply = forceApply;
    }

    @Override
    public void run() {
        ExperimentSnapshot snapshot = tracker.reporter.getActiveSnapshot();
        List<Flags> changes = snapshot != null ? snapshot.getCodeBlocks() : new ArrayList<Flags>();
        if (!changes.isEmpty() || forceApply) {
            tracker.store.load(new ChangeSet(changes), () -> apply(tracker, changes));
        }
    }

    /** Makes the changes current, applies them to every tracked screen and sends the screen again. */
    static void apply(ScreenViewTracker tracker, List<Flags> changes) {
        tracker.idProvider.setChanges(changes);
        for (ViewRecord view : tracker.getAllViews()) {
            view.update(tracker.idProvider);
        }
        tracker.flush();
    }
}
