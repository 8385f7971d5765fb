package com.apptimize;

import android.os.Looper;

/**
 * Starts the AnrWatchdog with the SDK (again once a watchdog has reported and stopped) and gives it the main
 * thread's stack trace.
 */
class ThreadNames {
    static final String TAG = ThreadNames.class.getSimpleName();
    static final int INTERVAL_MS = 5000;
    static AgentConfig agent;
    private static AnrWatchdog watchdog;

    static synchronized void start(AgentConfig config) {
        agent = config;
        if (watchdog == null || !watchdog.isAlive()) {
            watchdog = new AnrWatchdog(new ThreadNames(), INTERVAL_MS);
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    static String nameOf(Thread thread) {
        return thread.getName();
    }

    String getMainThreadTrace() {
        Thread main = Looper.getMainLooper().getThread();
        StringBuilder trace = new StringBuilder(nameOf(main));
        for (StackTraceElement element : main.getStackTrace()) {
            trace.append('\n').append(element);
        }
        return trace.toString();
    }

    static String callGetMainThreadTrace(AnrWatchdog watchdog) {
        return watchdog.threadNames.getMainThreadTrace();
    }
}
