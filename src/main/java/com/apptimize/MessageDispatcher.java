/*
 * A Handler bound to the given looper. It runs each message for ApptimizeService inside
 * ErrorGuard.runSafely, through a MessageRunnable holding this dispatcher and the message.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** ApptimizeService's handler: each incoming message runs through MessageRunnable. */
class MessageDispatcher extends Handler {
    final ApptimizeService owner;

    MessageDispatcher(ApptimizeService owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        ErrorGuard.runSafely(ApptimizeService.TAG, new MessageRunnable(this, msg));
    }

    /**
     * Lets MessageRunnable fall back to Handler's own handleMessage, which the override above
     * hides.
     */
    static void handleUnknown(MessageDispatcher dispatcher, Message msg) {
        dispatcher.handleDefault(msg);
    }

    private void handleDefault(Message msg) {
        super.handleMessage(msg);
    }
}
