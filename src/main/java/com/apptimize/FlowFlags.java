package com.apptimize;

/** Control flag read by ActivityTracker's branches; never set, so it stays false. */
final class FlowFlags {
    static boolean enabled;
}
