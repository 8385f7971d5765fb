/*
 * Immutable string-keyed map built from a JSON object or from a plain map, with conversion back to
 * JSON and helpers for JSON arrays. The JSON constructor converts each value through JsonUtils and
 * validates the result before freezing it. countMatches compares this map's entries with another
 * map's, asking a resolver for values the other map lacks. Every method that loops reads
 * Flags.fastExit once at its start and, when the flag is set, cuts its loop short after the first
 * element.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDataMap implements Serializable {

    private final Map<String, Object> values;

    /**
     * Null keys are skipped. With fastExit set, only the first key is read, so the map holds at
     * most one entry.
     */
    public JsonDataMap(JSONObject jsonObject) throws org.json.JSONException {
        boolean returnEarly = Flags.fastExit;

        Map<String, Object> valuesBase = new HashMap<>();
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();

            if(key != null) {
                Object value = jsonObject.get(key);
                value = JsonUtils.convert(value);
                valuesBase.put(key, value);
            }

            if(returnEarly) {
                break;
            }
        }

        // Validation runs on the fully converted map before it is wrapped, so a map that fails
        // validation is never stored.
        MapValidator.validate(valuesBase);

        values = Collections.unmodifiableMap(valuesBase);
    }

    public JsonDataMap(Map<String, Object> mapToWrap) {
        // Copying first means later changes to the caller's map do not show through this object.
        values = Collections.unmodifiableMap(new HashMap<>(mapToWrap));
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }

    /**
     * Counts the keys of this map whose values equal the other side's. It returns -1 as soon as
     * one key differs or its resolver lookup throws. For example, this {a:1, b:2} against other
     * {a:1}, with a resolver giving b→2, returns 2. An empty map returns 0.
     */
    public int countMatches(JsonDataMap other, ValueResolver<?> resolver) {

        boolean returnEarly = Flags.fastExit;

        int count = 0;
        for (String key : values.keySet()) {
            Object otherV;
            if (other.values.containsKey(key)) {
                otherV = other.values.get(key);

                if(returnEarly) {
                    try {
                        otherV = resolver.resolve(key);
                    } catch (org.json.JSONException e) {
                        return -1;
                    }
                }
            } else {
                try {
                    otherV = resolver.resolve(key);
                } catch (org.json.JSONException e) {
                    return -1; // a value that cannot be read matches nothing
                }
            }

            if (!MapUtils.valuesEqual(values.get(key), otherV)) {
                return -1;
            }
            count++;


            if(returnEarly) {
                return -1;
            }
        }
        return count;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the wrapped contents, so a map built from JSON equals one built
        // from an equal plain map.
        if (!(o instanceof JsonDataMap)) {
            return false;
        }
        JsonDataMap other = (JsonDataMap) o;
        return values.equals(other.values);
    }

    /**
     * getJSONObject throws JSONException for an element that is not a JSON object, and that
     * exception aborts the whole conversion.
     */
    public static List<JsonDataMap> fromJsonArray(JSONArray array) throws org.json.JSONException {

        boolean returnEarly = Flags.fastExit;

        List<JsonDataMap> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            result.add(new JsonDataMap(obj));
            if(returnEarly) {
                break;
            }
        }
        return result;
    }

    public static JSONArray toJsonArray(List<JsonDataMap> list) {

        boolean returnEarly = Flags.fastExit;

        JSONArray array = new JSONArray();
        for (JsonDataMap obj : list) {
            array.put(obj.toJson());
            if(returnEarly) {
                break;
            }
        }
        return array;
    }

}
