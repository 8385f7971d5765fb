package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/** A party of the SDK's messaging: its Messenger and what it does with messages, replies and log lines. */
public abstract class MessengerClient {
    public abstract Messenger getMessenger();

    public abstract void onMessage(Message message);

    public abstract void onReply(Message message);

    public abstract void onLog(String message, long timestamp);
}
