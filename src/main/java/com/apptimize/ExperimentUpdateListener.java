package com.apptimize;

/** New experiments: their visual changes are applied to the tracked views. */
class ExperimentUpdateListener implements ExperimentListener {
    final ScreenViewTracker tracker;

    ExperimentUpdateListener(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onExperimentsChanged() {
        ScreenViewTracker.callPostRefresh(tracker, false);
    }
}
