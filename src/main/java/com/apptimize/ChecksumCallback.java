/*
 * Holds a checksum pair (msgChecksum and myChecksum) and a name for a MessengerDispatcher; when
 * run, it passes itself to a ChecksumLogTask under ErrorGuard.runSafely, tagged with the
 * dispatcher's TAG.
 */
package com.apptimize;

class ChecksumCallback implements Runnable {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final MessengerDispatcher owner;

    ChecksumCallback(MessengerDispatcher messengerDispatcher, String name, long msgChecksum, long myChecksum) {
        owner = messengerDispatcher;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    public void run() {
        ErrorGuard.runSafely(MessengerDispatcher.TAG, new ChecksumLogTask(this));
    }
}
