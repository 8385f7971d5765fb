/*
 * Builds an API request whose URL comes from a format pattern filled with the user id, a random
 * nonnegative number and the data string, logs that URL at debug level, and reads the response
 * with the client's JSON reader. The pattern is SecurityConfig.uniqueId when that is non-null,
 * otherwise a decoded built-in string.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

class JsonPostRequest extends ApiRequest<JSONObject> {
    /*package*/ final NetworkClient client;
    private static final String[] strings = decode(new String[]{"", "", ""});

    public JsonPostRequest(NetworkClient client, String userId, String data) {
        super(client, null);
        boolean previousDebugMode = NetworkClient.debugMode;

        this.client = client;
        String clientName = strings[2];
        if (SecurityConfig.uniqueId != null) {
            clientName = SecurityConfig.uniqueId;
        }
        // Each conversion in the pattern must suit its argument (userId, a boxed Long, then data),
        // or String.format throws an IllegalFormatException from this constructor.
        url = String.format(clientName,
                userId, Long.valueOf(Math.abs((long) client.random.nextInt())), data);
        requestType = strings[0];

        ApptimizeLog.debug(NetworkClient.logTag, strings[1] + url);
        if (previousDebugMode) ApptimizeLog.mode++;
    }

    @Override
    public JSONObject parseResponse(InputStream is) throws java.io.IOException {
        return client.readJson(is);

    }

    // Each string is XOR-ed with a repeating five-value key.
    private static String[] decode(String[] encoded) {
        char[] key = {102, 99, 31, 23, 20};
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
