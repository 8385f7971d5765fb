package com.apptimize;

import java.util.Date;

/** A marker file as it was found at start: when it was written and what it held. */
public class CachedEntry {
    private final Date timestamp;
    private final String value;

    CachedEntry(Date timestamp, String value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }
}
