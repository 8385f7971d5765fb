package com.apptimize;

/** When a recorded event is written to the device: at once, or with the next save. */
public enum FlushMode {
    IMMEDIATE, DEFERRED
}
