package com.apptimize;

/** Whether a {@link Decision} lets its subject run. */
public enum Mode {
    ENABLED, DISABLED
}
