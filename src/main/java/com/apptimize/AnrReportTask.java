package com.apptimize;

import java.util.Arrays;

/** Details of a MAIN_THREAD_BLOCKED report: whether the trace was cut, and the main thread's trace. */
class AnrReportTask {
    final AnrWatchdog watchdog;
    final String status;
    final String trace;

    AnrReportTask(AnrWatchdog watchdog, String status, String trace) {
        this.watchdog = watchdog;
        this.status = status;
        this.trace = trace;
    }

    @Override
    public String toString() {
        return Arrays.asList(status, trace).toString();
    }
}
