/*
 * Owns at most one WebSocket client at a time. start opens a link unless no endpoint is set or the
 * current client is not closed, stop closes and forgets the client, and reset does both. Opens,
 * messages and closes go to the TransportListener; errors are only logged.
 */
package com.apptimize;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/** The SDK's live link to the dashboard: a WebSocket client to the endpoint that the setup's settings give. */
class Transport {
    static final String TAG = Transport.class.getSimpleName();
    private final String endpoint;
    private final ConfigSource configSource;
    private final TransportListener listener;
    private final AgentConfig config;
    private WebSocketClient client;

    Transport(String endpoint, ConfigSource configSource, TransportListener listener, AgentConfig config) {
        this.endpoint = endpoint;
        this.configSource = configSource;
        this.listener = listener;
        this.config = config;
    }

    String getEndpoint() {
        return endpoint;
    }

    synchronized void start() {
        // A client still connecting is not closed, so it is kept and no second link is opened.
        if (endpoint == null || endpoint.isEmpty() || (client != null && !client.isClosed())) {
            return;
        }
        try {
            // Headers are read from the ConfigSource again on each start.
            client = new WebSocketClient(new URI(endpoint), configSource.getHeaders()) {
                public void onOpen(ServerHandshake handshake) {
                    listener.onOpen();
                }

                public void onMessage(String message) {
                    listener.onMessage(message, config);
                }

                public void onClose(int code, String reason, boolean remote) {
                    // The check runs under the Transport lock because stop and start replace
                    // client from other threads.
                    synchronized (Transport.this) {
                        if (client != this) {
                            return; // a link that was reset or stopped: its close is not the current link's
                        }
                    }
                    listener.onClose();
                }

                public void onError(Exception e) {
                    ApptimizeLog.warningAlways(TAG, String.valueOf(e));
                }
            };
            // connect returns without waiting; onOpen fires later on the client's own thread.
            client.connect();
        } catch (Exception e) {
            // A malformed endpoint makes the URI constructor throw; the error is logged and start
            // just returns.
            ApptimizeLog.warningAlways(TAG, String.valueOf(e));
        }
    }

    synchronized void stop() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /** Drops the link and opens it again. */
    void reset() {
        stop();
        start();
    }

    synchronized boolean isConnected() {
        return client != null && client.isOpen();
    }

    /**
     * A message sent while the link is not open is dropped, not queued.
     */
    synchronized void send(JSONObject message) {
        if (isConnected()) {
            client.send(message.toString());
        }
    }
}
