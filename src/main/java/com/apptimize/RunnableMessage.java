/*
 * Runnable that wraps one Android Message and, when run, hands it to
 * MessengerDispatcher.sendWithRetry.
 */
package com.apptimize;

import android.os.Message;

/** Sends one message to ApptimizeService on MessengerDispatcher's executor. */
class RunnableMessage implements Runnable {
    final MessengerDispatcher dispatcher;
    final Message msg;

    RunnableMessage(MessengerDispatcher dispatcher, Message msg) {
        this.dispatcher = dispatcher;
        this.msg = msg;
    }

    @Override
    public void run() {
        // The retry behavior lives in sendWithRetry; this task only defers the call to the thread
        // that executes it.
        dispatcher.sendWithRetry(msg);
    }
}
