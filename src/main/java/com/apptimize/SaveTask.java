package com.apptimize;

/**
 * Stamps the stored experiment state with the current time.
 */
class SaveTask implements Runnable {
    final ExperimentManager manager;

    SaveTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.restampSnapshot();
    }
}
