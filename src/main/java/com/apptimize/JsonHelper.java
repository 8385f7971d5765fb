package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonHelper {
    private JsonHelper() {
    }

    /** Reads the object under `name` as a map whose values must all be of `type` (empty if absent). */
    static <T> Map<String, T> readMap(String name, JSONObject json, Class<T> type) throws JSONException {
        Map<String, T> map = new HashMap<>();
        JSONObject object = json.optJSONObject(name);
        if (object == null) return map;
        for (String key : object.keySet()) {
            Object value = object.get(key);
            if (type == Long.class && value instanceof Number) value = ((Number) value).longValue();
            if (!type.isInstance(value)) throw new JSONException(key);
            map.put(key, type.cast(value));
        }
        return map;
    }
}
