package com.apptimize;

/** What DelayedRunner schedules: marks the run as started, then runs the task. */
class ScheduledTaskRunnable implements Runnable {
    final DelayedRunner runner;

    ScheduledTaskRunnable(DelayedRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        synchronized (runner.lock) {
            runner.running = true;
        }
        runner.task.run();
    }
}
