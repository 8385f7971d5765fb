package com.apptimize;

/** Marker argument of AnrWatchdog's package constructor. */
final class ThreadNamesAccess {
    private ThreadNamesAccess() {
    }
}
