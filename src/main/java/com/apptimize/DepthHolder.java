package com.apptimize;

/** Per-thread nesting depth of NestingCounter. */
class DepthHolder {
    int depth;

    DepthHolder(Object access) {
    }
}
