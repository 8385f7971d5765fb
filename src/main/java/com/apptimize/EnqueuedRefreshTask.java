/*
 * Queued work that, while holding the manager's lock, stores a new record and processes it. The
 * generation number taken when the task was made is checked against the stored record's version,
 * so a task older than the stored record does nothing.
 */
package com.apptimize;

import java.util.Set;

/** Stores a newly received record and processes it, unless a newer one was stored meanwhile. */
class EnqueuedRefreshTask implements Runnable {
    private final ExperimentStateManager owner;
    private final int generation;
    private final Record record;
    private final MessageParser message;
    private final MetricsState refresh;
    private final Set<Long> forcedIds;
    private final ConfigSnapshot snapshot;

    EnqueuedRefreshTask(ExperimentStateManager owner, int generation, Record record, MessageParser message,
                        MetricsState refresh, Set<Long> forcedIds, ConfigSnapshot snapshot) {
        this.owner = owner;
        this.generation = generation;
        this.record = record;
        this.message = message;
        this.refresh = refresh;
        this.forcedIds = forcedIds;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        // Locking the owner makes the check and the store one step against other code that locks
        // the owner.
        synchronized (owner) {
            Record current = owner.currentRecord();
            // For example, generation 4 against a current version of 5 returns, while 5 against 5
            // or no current record goes ahead.
            if (current != null && generation < current.getEntry().getVersion()) {
                return;
            }
            // The record is stored before processing, so processRecord and any reader of the state
            // holder see the new record.
            owner.stateHolder.setRecord(record);
            owner.processRecord(message, refresh, record, forcedIds, snapshot);
        }
    }
}
