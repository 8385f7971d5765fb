package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Server settings: the base address requests go to (from the SDK's options) and how responses are read. */
public class AppSettings {
    final String baseUrl;

    public AppSettings(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    JSONObject parse(InputStream is) throws ResponseParseException {
        try {
            return new JSONObject(new String(CryptoUtils.readStream(is), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new ResponseParseException(e.getMessage(), e);
        }
    }
}
