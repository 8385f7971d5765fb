package com.apptimize;

/** Whether a subject matched one of its exclusion filters. */
public enum Flag {
    EXCLUDED, NOT_EXCLUDED
}
