package com.apptimize;

/**
 * Runs when the first refresh of the {@link ExperimentManager} is done: logs the experiments it holds.
 */
class DefaultRefreshCallback implements Runnable {
    final ExperimentManager manager;

    DefaultRefreshCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ApptimizeLog.debug(ExperimentManager.logTag, String.valueOf(manager.getExperimentIds()));
    }
}
