/*
 * Passed to NetworkClient as a response listener, it keeps the HttpURLConnection of a successful
 * response in a shared reference for the caller to read after the request.
 */
package com.apptimize;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/** Keeps the connection of a successful request for NetworkClient.fetch. */
final class ConnectionCapture implements ResponseListener<InputStream> {
    private final NetworkClient client;
    private final AtomicReference<HttpURLConnection> result;

    ConnectionCapture(NetworkClient client, AtomicReference<HttpURLConnection> result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onStart() {
        ApptimizeLog.debug(NetworkClient.logTag, ConnectionCapture.class.getSimpleName());
    }

    @Override
    public void onFinish() {
        ApptimizeLog.debug(NetworkClient.logTag, ConnectionCapture.class.getSimpleName());
    }

    @Override
    public void onCancel() {
        // Cancelling clears any kept connection, so the caller sees null.
        result.set(null);
    }

    @Override
    public void onResponse(InputStream response, HttpURLConnection connection) {
        // Only the connection is kept, and the response stream is not read here.
        result.set(connection);
    }
}
