/*
 * Builds an API request whose URL joins a base URL, the client's API key, a fixed decoded fragment
 * and a random nonnegative number, then turns the response body into a JSONObject through the
 * client's settings parser. Parse failures leave parseResponse only as an IOException, and the
 * original cause is kept where the platform level allows it.
 */
package com.apptimize;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class JsonGetRequest extends ApiRequest<JSONObject> {
    /*package*/ final NetworkClient client;
    private static final String[] strings = decode(new String[]{"", ""});

    public JsonGetRequest(NetworkClient client, String baseUrl, String name) {
        super(client, null);
        boolean previousDebugMode = NetworkClient.debugMode;

        this.client = client;
        // The int is widened before Math.abs, so a nextInt() result of -2147483648 yields
        // 2147483648 rather than a negative value; the number varies the URL between requests.
        this.url = baseUrl + client.apiKey + strings[1] + Math.abs((long) client.random.nextInt());
        this.requestName = name;
        this.requestType = strings[0];
        if (ApptimizeLog.mode != 0) {
            NetworkClient.debugMode = !previousDebugMode;
        }
    }

    @Override
    public JSONObject parseResponse(InputStream is) throws IOException {
        try {
            return client.settings.parse(is);
        } catch (ResponseParseException ex) {
            // The cause is only attached above API level 8.
            if (Build.VERSION.SDK_INT > 8) {
                throw IoErrors.wrap(ex);
            }

            // On these levels the parse exception's message and cause are dropped.
            throw new IOException();
        }
    }

    // Each string is XOR-ed with a repeating five-value key.
    private static String[] decode(String[] encoded) {
        char[] key = {55, 50, 33, 105, 5};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }
}
