package com.apptimize;

/** New experiments: their visual changes are applied to the tracked views. */
class ExperimentUpdateListener implements ExperimentListener {
    final ViewTracker2 tracker;

    ExperimentUpdateListener(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onExperimentsChanged() {
        ViewTracker2.callPostRefresh(tracker, false);
    }
}
