package com.apptimize;

/** Event of the log: the end of the previous id. */
public class IdEndEvent extends EventBuilder<IdEndEvent, EventRecord> {
    IdEndEvent() {
        super(EventType.INTERNAL, "idEnd");
    }

    IdEndEvent setOldId(String oldId) {
        return put("oldId", oldId);
    }
}
