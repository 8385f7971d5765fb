/*
 * Checks a session token against the server and records the verdict in the shared flag. The
 * address comes from the agent's setup properties. If there is no address or no connection, the
 * task ends and leaves the flag untouched. A 200 answer sets the flag true and any other response
 * code sets it false. A read error is only logged, and the connection is disconnected on every
 * path that opened one.
 */
package com.apptimize;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/** Asks the server whether a session token is valid; the address is the raw setting of the setup properties. */
final class ValidationTask implements Runnable {
    final String token;
    final NetworkClient client;
    final Context context;
    final AgentConfig agent;
    final AtomicBoolean validated;

    ValidationTask(String token, NetworkClient client, Context context, AgentConfig agent, AtomicBoolean validated) {
        this.token = token;
        this.client = client;
        this.context = context;
        this.agent = agent;
        this.validated = validated;
    }

    @Override
    public void run() {
        String address = SdkManager.readRawSetting(agent.getProperties());
        if (address == null) {
            return;
        }
        HttpURLConnection connection = client.fetch(address, token);
        if (connection == null) {
            return;
        }
        try {
            validated.set(connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            ApptimizeLog.warning(DeviceEnvironment.logTag, token, e);
        } finally {
            connection.disconnect();
        }
    }
}
