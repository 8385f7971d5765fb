/*
 * Passes Android's service-connection callbacks to the MessengerDispatcher. On connect it stores a
 * Messenger over the binder before registering. On disconnect it resets the dispatcher and then
 * reports the unbind.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/** MessengerDispatcher's connection to ApptimizeService: registers on connect, resets on loss. */
class TrackingServiceConnection implements ServiceConnection {
    final MessengerDispatcher dispatcher;

    TrackingServiceConnection(MessengerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        dispatcher.serviceMessenger = new Messenger(service);
        dispatcher.registerWithService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        dispatcher.reset();
        dispatcher.onUnbound();
    }
}
