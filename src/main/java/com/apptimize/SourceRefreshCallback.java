package com.apptimize;

/**
 * Runs when a refresh caused by the given source is done: logs the source and the experiments held.
 */
class SourceRefreshCallback implements Runnable {
    final ExperimentManager manager;
    final String source;

    SourceRefreshCallback(ExperimentManager manager, String source) {
        this.manager = manager;
        this.source = source;
    }

    @Override
    public void run() {
        ApptimizeLog.debug(ExperimentManager.logTag, source + manager.getExperimentIds());
    }
}
