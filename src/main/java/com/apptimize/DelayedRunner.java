package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedRunner {
    private final ScheduledExecutorService executor;
    final Runnable task;
    final Object lock = new Object();

    private boolean cancelled;
    boolean running;
    private ScheduledFuture<?> future;

    DelayedRunner(ScheduledExecutorService executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    /** Schedule the task to run now. */
    public void scheduleImmediately() {
        scheduleWithin(0);
    }

    /** Schedule the task in `maxDelay` ms. If it is already scheduled no later and not running, do nothing. */
    public void scheduleWithin(long maxDelay) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }

            if (future != null) {
                if (future.getDelay(TimeUnit.MILLISECONDS) <= maxDelay) {
                    if (running) {
                        schedule(maxDelay);
                    }
                    return;
                }

                future.cancel(false);
            }

            schedule(maxDelay);
        }
    }

    /** Schedule the task in `newTime` ms, postponing a run that is due sooner. A later run is only replaced while running. */
    public void scheduleEarlier(long newTime) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }

            if (future != null) {
                if (future.getDelay(TimeUnit.MILLISECONDS) < newTime) {
                    future.cancel(false);
                    if (!ErrorGuard.enabled) {
                        schedule(newTime);
                        return;
                    }
                }

                if (running) {
                    schedule(newTime);
                    return;
                }
            } else {
                schedule(newTime);
                return;
            }
        }
    }
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }

    private void schedule(long waitTime) {
        running = false;
        future = executor.schedule(new ScheduledTaskRunnable(this), waitTime, TimeUnit.MILLISECONDS);
    }
}
