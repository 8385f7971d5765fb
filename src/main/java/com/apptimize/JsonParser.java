/*
 * Parses a raw string as a JSON object; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONObject;

final class JsonParser implements ValueResolver<JSONObject> {
    @Override
    public JSONObject resolve(String raw) throws org.json.JSONException {
        return new JSONObject(raw);
    }
}
