/*
 * Runnable that, when run, reads its watcher's lifecycle and expected activity and passes them to
 * ViewLifecycle.handleExpectedActivity.
 */
package com.apptimize;

class ExpectedActivityTask implements Runnable {
    final ExpectedActivityWatcher owner;

    ExpectedActivityTask(ExpectedActivityWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewLifecycle.handleExpectedActivity(owner.lifecycle, owner.expectedActivity);
    }
}
