/*
 * Copies the task's offline flag into NetworkMonitor when run, reading the flag at that moment.
 */
package com.apptimize;

final class OfflineRunnable implements Runnable {
    private final SetOfflineTask task;

    OfflineRunnable(SetOfflineTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NetworkMonitor.setOffline(task.offline);
    }
}
