/*
 * Reads a list of filter conditions from an optional JSON array in a parent object and writes it
 * back under the same key. "exclude" is the key by default, and readConditions and the keyed
 * writeTo also serve other keys.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The exclusion filters of a config node, kept in its JSON object (see {@link Subject}). */
public class Environment {
    private static final String KEY = "exclude";
    private final List<FilterCondition> conditions;

    Environment(List<FilterCondition> conditions) {
        // An unmodifiable view, so getConditions callers cannot change it.
        this.conditions = Collections.unmodifiableList(conditions);
    }

    public static Environment fromJson(JSONObject parent, AgentConfig conf) throws JSONException {
        return new Environment(readConditions(parent, KEY, conf));
    }

    static List<FilterCondition> readConditions(JSONObject parent, String key, AgentConfig conf) throws JSONException {
        List<FilterCondition> conditions = new ArrayList<>();
        // optJSONArray gives null for a missing key or a value that is not an array, and the loop
        // then adds nothing, giving an empty list.
        JSONArray array = parent.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that is not a JSON object makes getJSONObject throw JSONException.
            conditions.add(FilterCondition.fromJson(array.getJSONObject(i), conf));
        }
        return conditions;
    }

    public void writeTo(JSONObject parent) throws JSONException {
        writeTo(parent, KEY);
    }

    void writeTo(JSONObject parent, String key) throws JSONException {
        // An empty list writes no key, so reading it back gives an empty list again through the
        // missing-key path.
        if (!conditions.isEmpty()) {
            parent.put(key, FilterCondition.toJsonArray(conditions));
        }
    }

    public List<FilterCondition> getConditions() {
        return conditions;
    }
}
