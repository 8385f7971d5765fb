/*
 * A RunnableMessage over a dispatcher and a message; it adds nothing of its own.
 */
package com.apptimize;

import android.os.Message;

class BroadcastTask extends RunnableMessage {
    BroadcastTask(MessengerDispatcher dispatcher, Message msg) {
        super(dispatcher, msg);
    }
}
