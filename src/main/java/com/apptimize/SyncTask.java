package com.apptimize;

/**
 * Uploads the pending events of the {@link ExperimentManager}.
 */
class SyncTask implements Runnable {
    final ExperimentManager manager;

    SyncTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.uploadEvents();
    }
}
