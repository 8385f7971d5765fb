/*
 * Hands its stored entry, refresh state, record, forced ids and snapshot to the owner's
 * applyIfNewer, then runs onComplete.
 */
package com.apptimize;

import java.util.Set;

/** Applies the held record again (when it is not older than the current one), then runs the completion. */
class ApplyRefreshTask implements Runnable {
    private final ExperimentStateManager owner;
    private final Entry entry;
    private final MetricsState refresh;
    private final Record record;
    private final Set<Long> forcedIds;
    private final ConfigSnapshot snapshot;
    private final Runnable onComplete;

    ApplyRefreshTask(ExperimentStateManager owner, Entry entry, MetricsState refresh, Record record,
                     Set<Long> forcedIds, ConfigSnapshot snapshot, Runnable onComplete) {
        this.owner = owner;
        this.entry = entry;
        this.refresh = refresh;
        this.record = record;
        this.forcedIds = forcedIds;
        this.snapshot = snapshot;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        owner.applyIfNewer(entry, refresh, record, forcedIds, snapshot);
        // onComplete runs after applyIfNewer returns, whether or not anything was applied. If
        // applyIfNewer throws, onComplete is not reached.
        onComplete.run();
    }
}
