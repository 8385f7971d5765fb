/*
 * Wraps a dispatcher and a message as a RunnableMessage and adds nothing to its base.
 */
package com.apptimize;

import android.os.Message;

class ClosingTask extends RunnableMessage {
    ClosingTask(MessengerDispatcher dispatcher, Message msg) {
        super(dispatcher, msg);
    }
}
