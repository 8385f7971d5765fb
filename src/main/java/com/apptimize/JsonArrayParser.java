/*
 * Parses a raw string as a JSON array; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONArray;

final class JsonArrayParser implements ValueResolver<JSONArray> {
    @Override
    public JSONArray resolve(String raw) throws org.json.JSONException {
        return new JSONArray(raw);
    }
}
