package com.apptimize;

/** Event of the log: the start of a new id. */
public class IdChangeEvent extends EventBuilder<IdChangeEvent, EventRecord> {
    IdChangeEvent() {
        super(EventType.INTERNAL, "idChange");
    }

    IdChangeEvent setNewId(String newId) {
        return put("newId", newId);
    }
}
