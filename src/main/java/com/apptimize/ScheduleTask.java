/*
 * A RunnableMessage subtype that adds no behavior and sends its message the same way.
 */
package com.apptimize;

import android.os.Message;

class ScheduleTask extends RunnableMessage {
    ScheduleTask(MessengerDispatcher dispatcher, Message msg) {
        super(dispatcher, msg);
    }
}
