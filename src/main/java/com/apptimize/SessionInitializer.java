package com.apptimize;

import android.content.Context;

/** Fills a session token from the one stored on the device. */
final class SessionInitializer {
    private SessionInitializer() {
    }

    static SessionToken initialize(Context context, SessionToken token) {
        String stored = DeviceEnvironment.getStoredString(context.getApplicationContext());
        if (stored != null) {
            token.value = stored;
        }
        return token;
    }
}
