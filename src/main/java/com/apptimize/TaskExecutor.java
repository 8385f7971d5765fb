/*
 * Hands tasks to an ExecutorService; submit and execute behave the same, and both end in
 * executor.execute.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

/** Runs SDK work on an executor. */
class TaskExecutor {
    private final ExecutorService executor;

    TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    void submit(Runnable task) {
        executor.execute(task);
    }

    void execute(Runnable task) {
        submit(task);
    }
}
