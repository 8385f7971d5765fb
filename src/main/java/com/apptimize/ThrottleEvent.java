package com.apptimize;

/** Event of the log: the log is full (1000 events); later events are dropped until a batch is sent. */
public class ThrottleEvent extends EventBuilder<ThrottleEvent, EventRecord> {
    ThrottleEvent() {
        super(EventType.INTERNAL, "throttle");
    }

    ThrottleEvent setEventCount(int eventCount) {
        return put("eventCount", eventCount);
    }
}
