/*
 * Downloads a JSON array of strings from one URL and returns its distinct elements as a set. A
 * repeated string is kept once, and an empty array gives an empty set.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/** Fetches a JSON array of strings from `url` as a set. */
final class KeysRequest extends ApiRequest<Set<String>> {
    KeysRequest(NetworkClient client, String url) {
        super(client, null);
        this.url = url;
        this.requestName = KeysRequest.class.getSimpleName();
    }

    @Override
    Set<String> parseResponse(InputStream is) throws IOException {
        Set<String> keys = new HashSet<>();
        try {
            // The whole body is read and decoded as UTF-8 before parsing, so a body that is not a
            // JSON array fails here.
            JSONArray array = new JSONArray(new String(CryptoUtils.readStream(is), java.nio.charset.StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) keys.add(array.getString(i));
        } catch (org.json.JSONException e) {
            // Parse errors leave through IoErrors.wrap, so no partly filled set is returned.
            throw IoErrors.wrap(e);
        }
        return keys;
    }
}
