package com.apptimize;

/** Control flag read by LifecycleDispatcher's loops; never set. */
final class LifecycleFlags {
    static boolean debug;
}
