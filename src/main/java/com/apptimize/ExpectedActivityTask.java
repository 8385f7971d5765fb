package com.apptimize;

class ExpectedActivityTask implements Runnable {
    final ExpectedActivityWatcher owner;

    ExpectedActivityTask(ExpectedActivityWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewLifecycle.handleExpectedActivity(this.owner.this$0, this.owner.val$expectedActivity);
    }
}
