/*
 * Runs one Android Message for a MessageDispatcher by sending it, according to its what code from
 * 1 to 6, to the matching handler on the dispatcher's owner; any other code goes to
 * MessageDispatcher.handleUnknown.
 */
package com.apptimize;

import android.os.Message;

class MessageRunnable implements Runnable {

    final MessageDispatcher dispatcher;
    final Message msg;

    MessageRunnable(MessageDispatcher dispatcher, Message msg) {
        this.dispatcher = dispatcher;
        this.msg = msg;
    }

    public void run() {
        // Read once, so every case in this run sees the same value.
        final boolean debug = EventRouter.skipLoops;
        // Each case returns after its handler unless the flag is true; then control falls through
        // to every later case, so with what equal to 4 the type four, five and six handlers run
        // and then handleUnknown.
        switch (this.msg.what) {
            case 1:
                this.dispatcher.owner.handleTypeOne(this.msg);
                if (!debug) {
                    return;
                }
            case 2:
                this.dispatcher.owner.handleTypeTwo(this.msg);
                if (!debug) {
                    return;
                }
            case 3:
                this.dispatcher.owner.handleTypeThree(this.msg);
                if (!debug) {
                    return;
                }
            case 4:
                this.dispatcher.owner.handleTypeFour(this.msg);
                if (!debug) {
                    return;
                }
            case 5:
                this.dispatcher.owner.handleTypeFive(this.msg);
                if (!debug) {
                    return;
                }
            case 6:
                // Type six is the only handler that is not given the message.
                this.dispatcher.owner.handleTypeSix();
                if (!debug) {
                    return;
                }
            default:
                MessageDispatcher.handleUnknown(this.dispatcher, this.msg);
        }
    }
}
