/*
 * Carries an offline flag and passes an OfflineRunnable built from it to the main thread.
 */
package com.apptimize;

final class SetOfflineTask implements Runnable {
    final boolean offline;

    SetOfflineTask(boolean offline) {
        this.offline = offline;
    }

    @Override
    public void run() {
        MainThreadExecutor.execute(new OfflineRunnable(this));
    }
}
