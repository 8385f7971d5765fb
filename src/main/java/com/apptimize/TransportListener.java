/*
 * Relays dashboard-link events to the ServerMessageHandler. On open it sends keys and then
 * variables, it parses each text message as JSON, and a close sets the handler active.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Hands what comes over the dashboard link to the ServerMessageHandler. */
class TransportListener {
    final ServerMessageHandler handler;

    TransportListener(ServerMessageHandler handler) {
        this.handler = handler;
    }

    void onOpen() {
        handler.sendKeys();
        handler.sendVariables();
    }

    void onMessage(String message, AgentConfig config) {
        try {
            handler.handleMessage(new JSONObject(message), config);
        } catch (JSONException e) {
            // Text that is not a JSON object is reported as JSON_READ_FAILED and otherwise
            // ignored.
            config.getErrorReporter().report(ErrorCode.JSON_READ_FAILED, e);
        }
    }

    void onClose() {
        handler.setActive(true);
    }
}
