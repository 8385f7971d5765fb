package com.apptimize;

/**
 * Kind of a tracked event.
 */
public enum EventType {
    METRIC, INTERNAL, SYSTEM, STANDARD, STANDARD_EXTENDED, ATTRIBUTES_CHANGED;

    /** The name the dashboard gets for this kind. */
    public String getKey() {
        return name();
    }

    /** Prefix of the metric name counted for an event of this kind. */
    public String getV3Prefix() {
        return name() + '.';
    }
}
