package com.apptimize;

class ChecksumCallback implements Runnable {
    final String val$name;
    final long val$msgChecksum;
    final long val$myChecksum;
    final MessengerDispatcher owner;

    ChecksumCallback(MessengerDispatcher messengerDispatcher, String name, long msgChecksum, long myChecksum) {
        owner = messengerDispatcher;
        val$name = name;
        val$msgChecksum = msgChecksum;
        val$myChecksum = myChecksum;
    }

    public void run() {
        ErrorGuard.runSafely(MessengerDispatcher.TAG, new ChecksumLogTask(this));
    }
}
