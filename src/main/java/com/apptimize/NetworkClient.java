/*
 * Sends the SDK's HTTP requests. Each public fetch or post method wraps its arguments in a request
 * object and passes it, with a listener, to execute. Execute opens the connection, sets headers,
 * sends an optional gzip-compressed body and reports the outcome through the listener. The public
 * entry points and execute are all synchronized on the client, so one client runs one request at a
 * time.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class for centralizing network functionality
 */
public class NetworkClient {
    final String apiKey;
    final AppSettings settings;
    final Random random;
    private final AppInfo appInfo;

    private final NetworkMonitor networkMonitor;

    private final AgentConfig agentConfig;

    /**
     * Each index is read at a fixed place below, so reordering the entries changes which text ends
     * up in which header, request method or log message.
     */
    private static final String[] strings = decodeStrings(
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "");

    static final String logTag = NetworkClient.class.getSimpleName();

    /**
     * Read once per execute call. When true, a 304 or 200 response does not return early, and
     * control goes on to the warning and onCancel below.
     */
    public static boolean debugMode = false;

    public NetworkClient(AppSettings settings, Random random, AppInfo appInfo, String apiKey, AgentConfig agentConfig, NetworkMonitor networkMonitor) {
        this.settings = settings;
        this.random = random;
        this.appInfo = appInfo;
        this.apiKey = apiKey;
        this.agentConfig = agentConfig;
        this.networkMonitor = networkMonitor;
    }

    // Undoes the XOR applied to the string table
    private static String[] decodeStrings(String... encoded) {
        // Each character is XORed with a mask picked by its index modulo 5, so index 7 uses case
        // 2's mask; applying the same masks again gives back the input.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Reads the whole stream, decodes the bytes with the charset named by strings[0] and parses
     * one JSON object. A JSON parse error is logged and yields null, while I/O errors reach the
     * caller.
     */
    JSONObject readJson(InputStream is) throws IOException {
        try {
            return new JSONObject(new String(CryptoUtils.readStream(is), strings[0]));
        } catch (JSONException e) {
            ApptimizeLog.debug(logTag, strings[1], e);
        }
        return null;
    }

    /**
     * Sets four headers on every connection: one combines the app version with the SDK name and
     * one carries the API key. A fifth header is set only when extraHeader is non-null.
     */
    private void applyHeaders(HttpURLConnection connection, String extraHeader) {
        String headerValue = strings[21] + appInfo.version + strings[20] + Utils.getSdkName();
        connection.setRequestProperty(strings[17], headerValue);
        connection.setRequestProperty(strings[18], apiKey);
        connection.setRequestProperty(strings[19], strings[16]);
        connection.setRequestProperty(strings[22], strings[15]);
        if (extraHeader != null)
            connection.setRequestProperty(strings[23], extraHeader);
    }

    private synchronized <T> void execute(ApiRequest<T> request, ResponseListener<T> listener) {
        // Captured once, so a change to the static flag during the request cannot alter this
        // request's branching.
        boolean debug = debugMode;
        // When offline, no connection is made and the listener gets only onStart.
        if (networkMonitor.isOffline()) {
            listener.onStart();
            return;
        }
        ApptimizeLog.verbose(logTag, strings[3] + request.requestName + strings[7] + request.url);
        // Declared outside the try so that finally can disconnect whatever was opened, even after
        // an exception.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.url);
            connection = openConnection(url);

            applyHeaders(connection, request.extraHeader);
            connection.setRequestMethod(strings[11]);
            if (request.body != null) {
                // setDoOutput must come before getOutputStream. The body is gzip-compressed first,
                // and a zero-length result is reported but still written.
                connection.setDoOutput(true);
                connection.setRequestMethod(strings[4]);
                connection.setRequestProperty(strings[8], strings[12]);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                byte[] encoded = CryptoUtils.gzipCompress(request.body);
                if (encoded.length == 0) {
                    agentConfig.getErrorReporter().report(ErrorCode.EMPTY_BODY);
                }
                outputStream.write(encoded);
                outputStream.flush();
                outputStream.close();
            }
            // Blocks until the server replies; an I/O failure here goes to the IOException handler
            // and cancels the listener.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                ApptimizeLog.debugAlways(logTag, strings[9] + request.requestName);
                listener.onFinish();
                if (!debug) {
                    return;
                }
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The request type decides how the body is parsed, and the listener receives the
                // parsed result together with the open connection.
                listener.onResponse(request.parseResponse(new BufferedInputStream(connection.getInputStream())), connection);
                if (!debug) {
                    return;
                }
            }

            ApptimizeLog.warning(logTag, strings[6] + request.requestName + strings[14] + code);
            listener.onCancel();

        } catch (MalformedURLException e) {
            ApptimizeLog.warning(logTag, strings[13] + request.requestName + strings[5], e);
            listener.onCancel();
        } catch (IOException e) {
            ApptimizeLog.warning(logTag, strings[2] + request.requestName + strings[10], e);
            listener.onCancel();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The URL must use an HTTP or HTTPS scheme, because the result is cast to HttpURLConnection.
     */
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Runs a request and returns the connection handed to its listener
     * @param uri url to connect to
     * @param payload request data
     * @return the captured connection, or null if none was captured
     */

    public synchronized HttpURLConnection fetch(String uri, String payload) {
        // ConnectionCapture receives this reference; after execute returns, get yields whatever it
        // stored, or null if it stored nothing.
        final AtomicReference<HttpURLConnection> result = new AtomicReference<HttpURLConnection>();
        execute(new SessionRequest(this, uri, payload), new ConnectionCapture(this, result));
        return result.get();
    }

    public synchronized void fetchStringSet(String uri, ResponseListener<Set<String>> listener) {
        execute(new KeysRequest(this, uri), listener);
    }

    public synchronized void fetchJson(String uri, String extra, ResponseListener<JSONObject> listener) {
        execute(new JsonGetRequest(this, uri, extra), listener);
    }

    public synchronized void postJson(String uri, String extra, ResponseListener<JSONObject> listener) {
        execute(new JsonPostRequest(this, uri, extra), listener);
    }
}
