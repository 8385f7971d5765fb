/*
 * Acts on an Android Message for a MessageHandler, choosing by msg.what. Codes 1 and 2 verify a
 * counter or an event, and 4 sends the listener an update. Code 3 switches the listener on or off,
 * and 5 marks closeSent and disables Apptimize. Any other code goes to MessageHandler.handleOther.
 */
package com.apptimize;

import android.os.Message;

class MessageTask implements Runnable {

    final MessageHandler handler;
    final Message msg;

    MessageTask(MessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Read once per run; when set, each case runs on into the cases below it, so what=1
        // reaches default.
        boolean fallThrough = ControlFlags.fallThrough;
        // Each case returns unless the fall-through flag is set.
        switch (msg.what) {
            case 1:
                handler.dispatcher.verifyCounter(msg);
                if (!fallThrough) {
                    return;
                }
            case 2:
                handler.dispatcher.verifyEvent(msg);
                if (!fallThrough) {
                    return;
                }
            case 4:
                if (handler.dispatcher.listener != null) handler.dispatcher.listener.onUpdate();
                if (!fallThrough) {
                    return;
                }
            // Returns at once when there is no listener, even with fall-through set.
            case 3:
                if (handler.dispatcher.listener == null) {
                    return;
                }
                // A nonzero arg1 switches on and a zero one switches off; with fall-through, a
                // nonzero arg1 runs both.
                if (msg.arg1 != 0) {
                    handler.dispatcher.listener.switchedOn();
                    if (!fallThrough) {
                        return;
                    }
                }
                handler.dispatcher.listener.switchedOff();
                if (!fallThrough) {
                    return;
                }
            case 5:
                handler.dispatcher.closeSent = true;
                Apptimize.disable();
                if (!fallThrough) {
                    return;
                }
            default:
                MessageHandler.handleOther(handler, msg);
        }
    }
}
