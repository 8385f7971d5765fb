package com.apptimize;

/** Control flags read by the branches of MessageTask, LongPairCache and RuleSetCollector; never set. */
final class ControlFlags {
    static int value;
    static int flag;
    static boolean fallThrough;
}
