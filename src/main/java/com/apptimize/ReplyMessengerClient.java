/*
 * MessengerClient whose message, reply and log callbacks do nothing; it only supplies a Messenger.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class ReplyMessengerClient extends MessengerClient {
    private Messenger messenger = null;

    @Override
    public Messenger getMessenger() {
        // The Messenger is created on the first call and reused after that. Its Handler binds to
        // the Looper of the thread making that first call.
        if (this.messenger == null) {
            this.messenger = new Messenger(new Handler());
        }
        return this.messenger;
    }

    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void onReply(Message message) {
    }

    @Override
    public void onLog(String message, long timestamp) {
    }
}
