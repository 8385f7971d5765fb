/*
 * Runnable bundling the arguments of ExperimentManager.finishRefresh so the refresh is completed
 * on whichever thread executes it.
 */
package com.apptimize;

/**
 * Finishes a refresh of the {@link ExperimentManager}, then runs its completion.
 */
class RefreshResultHandler implements Runnable {
    final ExperimentManager manager;
    final boolean havePersistedAttributeChanges;
    final MetricsState snapshotTime;
    final Runnable onComplete;

    RefreshResultHandler(ExperimentManager manager, boolean havePersistedAttributeChanges, MetricsState snapshotTime, Runnable onComplete) {
        this.manager = manager;
        this.havePersistedAttributeChanges = havePersistedAttributeChanges;
        this.snapshotTime = snapshotTime;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        // finishRefresh runs before onComplete, so the completion sees the finished state; if
        // finishRefresh throws, onComplete is skipped.
        manager.finishRefresh(havePersistedAttributeChanges, snapshotTime);
        // onComplete is called without a null check, so it must be non-null.
        onComplete.run();
    }
}
