/*
 * Wraps a Runnable for MainThreadExecutor so that run goes through ErrorGuard.runSafely, with the
 * executor's tag and a DelegateInvoker.
 */
package com.apptimize;

class DelegatingRunnable implements Runnable {
        final Runnable runnable;
        final MainThreadExecutor executor;

        DelegatingRunnable(MainThreadExecutor executor, Runnable runnable) {
            this.executor = executor;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            ErrorGuard.runSafely(MainThreadExecutor.tag, new DelegateInvoker(this));
        }
    }
