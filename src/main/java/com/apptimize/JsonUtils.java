/*
 * Converts recursively between org.json values and plain Java maps and lists: toMap and
 * convert(JSONArray) unwrap, while convert(Map), convert(List) and toJson wrap, each passing
 * nested values to the matching single-value helper. isEqual compares values with numbers judged
 * by value.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Deep conversion between org.json values and plain maps and lists. */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static Map<Object, Object> toMap(JSONObject json) throws JSONException {
        Map<Object, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value recurses through convert(Object), so nested objects and arrays become
            // maps and lists at any depth.
            map.put(key, convert(json.get(key)));
        }
        return map;
    }

    public static List<Object> convert(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.get(i)));
        }
        return list;
    }

    public static JSONObject convert(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys become strings via String.valueOf, so a key of 1 and a key of "1" both land on
            // "1" and the later one wins.
            json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
        }
        return json;
    }

    public static JSONArray convert(List<?> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : list) {
            array.put(toJsonValue(value));
        }
        return array;
    }

    /** JSON values become plain ones: JSONObject -> Map, JSONArray -> List, NULL -> null. */
    public static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return convert((JSONArray) value);
        // Other values, such as strings, numbers and booleans, pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /** Plain values become JSON ones: Map -> JSONObject, List -> JSONArray. */
    public static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Map) return convert((Map<?, ?>) value);
        if (value instanceof List) return convert((List<?>) value);
        // Null becomes JSONObject.NULL so the key or array slot is kept rather than dropped by
        // put.
        return value == null ? JSONObject.NULL : value;
    }

    public static JSONObject toJson(Map<?, ?> map) throws JSONException {
        return convert(map);
    }

    /** Null-safe equality that compares numbers by value. */
    public static boolean isEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            // Both the double and the long values must match: 1 and 1.0 are equal, 1.5 and 1
            // differ as doubles, and two large longs that round to the same double still differ as
            // longs.
            return x.doubleValue() == y.doubleValue() && x.longValue() == y.longValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
