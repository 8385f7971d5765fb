package com.apptimize;

/** Whether a subject passed all of its inclusion filters. */
public enum Level {
    INCLUDED, NOT_INCLUDED
}
