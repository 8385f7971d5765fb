package com.apptimize;

/** The kind of record a builder makes. */
public enum ApiContext {
    SIMPLE_EVENT, TIMING_EVENT
}
