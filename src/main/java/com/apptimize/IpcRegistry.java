package com.apptimize;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The process's IPC looper and, in the process of ApptimizeService, the client processes that
 * registered (pid to reply Messenger) and the relay of messages to them.
 */
class IpcRegistry {
    private static IpcRegistry instance;
    private final HandlerThread thread;
    private final Map<Integer, Messenger> clients = new HashMap<>();

    private IpcRegistry() {
        thread = new HandlerThread(IpcRegistry.class.getSimpleName());
        thread.start();
    }

    static synchronized IpcRegistry get() {
        if (instance == null) {
            instance = new IpcRegistry();
        }
        return instance;
    }

    Looper looper() {
        return thread.getLooper();
    }

    synchronized void register(int pid, Messenger replyTo) {
        clients.put(pid, replyTo);
    }

    synchronized int clientCount() {
        return clients.size();
    }

    /** Sends a copy of the reply to every client but the one with pid `from`; drops dead ones. */
    synchronized void relay(Message reply, int from) {
        Iterator<Map.Entry<Integer, Messenger>> iterator = clients.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Messenger> client = iterator.next();
            if (client.getKey() == from) {
                continue;
            }
            try {
                client.getValue().send(Message.obtain(reply));
            } catch (RemoteException e) {
                iterator.remove();
            }
        }
    }

    /** A checksum sent with MessengerDispatcher.recordError goes on as reply 1 (channel, checksum). */
    void relayChecksum(Message message) {
        String[] keys = MessengerDispatcher.STRINGS;
        Bundle in = message.getData();
        Bundle out = new Bundle();
        out.putString(keys[1], in.getString(keys[18]));
        out.putLong(keys[0], in.getLong(keys[19]));
        relay(reply(1, out), in.getInt(keys[20]));
    }

    /** A call sent with MessengerDispatcher.recordEvent goes on as reply 2 (channel, method, checksum, args). */
    void relayCall(Message message) {
        String[] keys = MessengerDispatcher.STRINGS;
        Bundle in = message.getData();
        Bundle out = new Bundle();
        out.putString(keys[11], in.getString(keys[2]));
        out.putString(keys[12], in.getString(keys[6]));
        out.putLong(keys[13], in.getLong(keys[5]));
        out.putSerializable(keys[9], in.getSerializable(keys[3]));
        relay(reply(2, out), in.getInt(keys[4]));
    }

    static Message reply(int what, Bundle data) {
        Message reply = Message.obtain();
        reply.what = what;
        reply.setData(data);
        return reply;
    }
}
