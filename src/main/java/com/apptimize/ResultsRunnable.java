package com.apptimize;

/**
 * Hands a refresh result to each callback of the engine.
 */
class ResultsRunnable implements Runnable {
    final NotifyResultsTask task;

    ResultsRunnable(NotifyResultsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        boolean forced = task.owner.isOverride();
        for (ExperimentCallback callback : task.owner.callbacks) callback.onResult(task.newResultsV3, forced);
    }
}
