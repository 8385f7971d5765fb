/*
 * Builds a fixed pool of processor-count-plus-one threads, for example five on four cores, with an
 * unbounded queue so surplus tasks wait instead of growing the pool.
 */
package com.apptimize;

import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorFactory implements ExecutorSupplier<ThreadPoolExecutor> {
    @Override
    public ThreadPoolExecutor get() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(cpuCount + 1, cpuCount + 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // Above SDK 8, idle core threads also exit after the 60-second keep-alive.
        if (Build.VERSION.SDK_INT > 8) {
            ThreadPoolUtils.setCoreThreadTimeOut(threadPool, true);
        }
        return threadPool;
    }
}
