/*
 * An immutable key/value map read from a JSON object and written back the same way. Lookups, the
 * flag test and equality all go through the one copied map, and source is the shared empty
 * instance.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Key/value settings sent with the targeting config (e.g. URL templates); {@link #source} is the empty set. */
public class Defaults implements ConfigStore {
    public static final Defaults source = new Defaults(new HashMap<String, Object>());
    private final Map<String, Object> values;

    public Defaults(Map<String, Object> values) {
        // The map is copied, so later changes to the caller's map do not show, and it is wrapped
        // so callers of asMap cannot change it.
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public static Defaults fromJson(JSONObject json) throws JSONException {
        Map<String, Object> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are kept as JSONObject.get returns them, so nested objects stay JSONObject
            // and arrays stay JSONArray.
            values.put(key, json.get(key));
        }
        return new Defaults(values);
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }

    @Override
    public Map<String, Object> asMap() {
        return values;
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public boolean getFlag(String key) {
        // Only a Boolean true counts, so the string "true" or a missing key gives false.
        return Boolean.TRUE.equals(values.get(key));
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their maps hold the same entries, for example two both
        // built from {}.
        return o instanceof Defaults && values.equals(((Defaults) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
