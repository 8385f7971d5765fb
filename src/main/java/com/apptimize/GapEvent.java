package com.apptimize;

/** Event of the log: a gap in the clock (it went back); it marks the stretch that was skipped. */
public class GapEvent extends EventBuilder<GapEvent, EventRecord> {
    GapEvent() {
        super(EventType.INTERNAL, "gap");
    }

    GapEvent setEventTime(long eventTime) {
        return put("eventTime", eventTime);
    }

    GapEvent setEventSessionStart(long eventSessionStart) {
        return put("eventSessionStart", eventSessionStart);
    }

    GapEvent setSession(long session) {
        return put("session", session);
    }

    GapEvent setGapStart(long gapStart) {
        return put("gapStart", gapStart);
    }

    GapEvent setGapEnd(long gapEnd) {
        return put("gapEnd", gapEnd);
    }
}
