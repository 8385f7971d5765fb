/*
 * Single pass-through that sets whether the pool's core threads may time out and end when idle.
 */
package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

class ThreadPoolUtils {
    public static void setCoreThreadTimeOut(ThreadPoolExecutor executor, boolean value) {
        executor.allowCoreThreadTimeOut(value);
    }
}
