package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/**
 * The bound service that keeps the SDK's state in step across the app's processes: each
 * process's MessengerDispatcher registers here, and what one process sends goes on to the others.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();
    private Messenger messenger;

    @Override
    public synchronized IBinder onBind(Intent intent) {
        if (messenger == null) {
            messenger = new Messenger(new MessageDispatcher(this, IpcRegistry.get().looper()));
        }
        return messenger.getBinder();
    }

    /** 1: a channel's checksum; the other processes compare theirs. */
    void handleTypeOne(Message message) {
        IpcRegistry.get().relayChecksum(message);
    }

    /** 2: a process registers its reply Messenger. */
    void handleTypeTwo(Message message) {
        IpcRegistry.get().register(message.getData().getInt(MessengerDispatcher.STRINGS[15]), message.replyTo);
    }

    /** 3: a call on a channel; the other processes apply it and compare checksums. */
    void handleTypeThree(Message message) {
        IpcRegistry.get().relayCall(message);
    }

    /** 4: the other processes' listeners hear of an update. */
    void handleTypeFour(Message message) {
        IpcRegistry.get().relay(IpcRegistry.reply(4, null), message.arg1);
    }

    /** 5: the SDK shuts down in the other processes too. */
    void handleTypeFive(Message message) {
        IpcRegistry.get().relay(IpcRegistry.reply(5, null), message.arg1);
    }

    /** 6: a process connected; every process hears whether the shared sync is on (several processes). */
    void handleTypeSix() {
        Message reply = IpcRegistry.reply(3, null);
        reply.arg1 = IpcRegistry.get().clientCount() > 1 ? 1 : 0;
        IpcRegistry.get().relay(reply, 0);
    }
}
