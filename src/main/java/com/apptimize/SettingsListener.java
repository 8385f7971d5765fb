package com.apptimize;

import android.app.Activity;

import java.util.Map;

/** The ServerMessageHandler's listener: the link follows the app to the foreground; tracked events go to the dashboard. */
class SettingsListener implements AppStateListener, TrackingListener {
    final ServerMessageHandler handler;

    SettingsListener(ServerMessageHandler handler) {
        this.handler = handler;
    }

    public void onAppStarted(Activity activity) {
        handler.setActive(false);
    }

    public void onAppResumed(Activity activity) {
        handler.setActive(false);
    }

    public void onAppBackgrounded() {
        handler.setActive(true);
    }

    public void onProcessed(long variantId) {
        handler.sendNotice(Long.toString(variantId));
    }

    public void onEvent(String eventName, EventType eventType, Map<String, Object> arguments) {
        handler.reportEvent(eventName, eventType, arguments);
    }
}
