package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The record a {@link KeyedBuilder} makes: the common values and its key. */
public class KeyedRequest extends Constants {
    private final String key;

    protected KeyedRequest(KeyedBuilder<?> builder) {
        super(builder);
        this.key = builder.getKey();
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("key", key);
    }
}
