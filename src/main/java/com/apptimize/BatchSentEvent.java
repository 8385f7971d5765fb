package com.apptimize;

/** Event of the log: the server took a batch (its server time and sequence range). */
public class BatchSentEvent extends EventBuilder<BatchSentEvent, EventRecord> {
    BatchSentEvent() {
        super(EventType.INTERNAL, "batchSent");
    }

    BatchSentEvent setServerTime(long serverTime) {
        return put("serverTime", serverTime);
    }

    BatchSentEvent setFirstSequence(long firstSequence) {
        return put("firstSequence", firstSequence);
    }

    BatchSentEvent setLastSequence(long lastSequence) {
        return put("lastSequence", lastSequence);
    }
}
