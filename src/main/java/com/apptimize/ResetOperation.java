package com.apptimize;

/** Resets the SDK's statics and stops it; with setupAgain, sets it up again with the same key and options. */
final class ResetOperation implements Runnable {
    final boolean setupAgain;

    ResetOperation(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run() {
        MainThreadExecutor.execute(new ApptimizeResetTask(this));
    }
}
