/*
 * When run, executes a ResultsRunnable built from this task through ErrorGuard.runSafely, under
 * the state manager's log tag.
 */
package com.apptimize;

class NotifyResultsTask implements Runnable {
    final ExperimentStateManager owner;
    final MetricsState newResultsV3;

    NotifyResultsTask(ExperimentStateManager owner, MetricsState newResultsV3) {
        this.owner = owner;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        ErrorGuard.runSafely(ExperimentStateManager.LOG_TAG, new ResultsRunnable(this));
    }
}
