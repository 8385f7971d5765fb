/*
 * Shared executors created once at class load: a single-thread scheduler, a single-thread
 * executor, and a thread pool built by ExecutorFactory through ErrorGuard.runOrDefault, with null
 * as the default.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPools {
    public static final String TAG = ThreadPools.class.getSimpleName();

    public static final ScheduledExecutorService scheduler;
    public static final ExecutorService executor;
    public static final ThreadPoolExecutor threadPool;

    static {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        executor = Executors.newSingleThreadExecutor();
        threadPool = ErrorGuard.runOrDefault(TAG, null, new ExecutorFactory());
    }
}
