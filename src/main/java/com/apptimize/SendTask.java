/*
 * A RunnableMessage that passes its dispatcher and Message through, adding nothing.
 */
package com.apptimize;

import android.os.Message;

class SendTask extends RunnableMessage {
    SendTask(MessengerDispatcher dispatcher, Message msg) {
        super(dispatcher, msg);
    }
}
