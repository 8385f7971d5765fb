/*
 * A Handler bound to the given looper. It runs each reply for its MessengerDispatcher inside
 * ErrorGuard.runSafely, through a MessageTask holding this handler and the message.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Receives the service's replies for a MessengerDispatcher; each runs through MessageTask. */
class MessageHandler extends Handler {
    final MessengerDispatcher dispatcher;

    MessageHandler(MessengerDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        ErrorGuard.runSafely(MessengerDispatcher.TAG, new MessageTask(this, msg));
    }

    /**
     * Lets MessageTask fall back to Handler's own handleMessage, which the override above hides.
     */
    static void handleOther(MessageHandler handler, Message msg) {
        handler.handleDefault(msg);
    }

    private void handleDefault(Message msg) {
        super.handleMessage(msg);
    }
}
