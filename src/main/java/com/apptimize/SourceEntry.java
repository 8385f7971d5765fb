/*
 * Copies a JSON object's top-level fields into a map once, at construction, and can turn them back
 * into a JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of a {@link SamplingRule}, kept as its JSON fields. */
public class SourceEntry {
    private final Map<String, Object> fields;

    public SourceEntry(JSONObject json) throws JSONException {
        Map<String, Object> fields = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, json.get(key));
        }
        // The unmodifiable view stops callers of getFields from adding, removing or replacing
        // fields of the entry.
        this.fields = Collections.unmodifiableMap(fields);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public JSONObject toJson() {
        return new JSONObject(fields);
    }
}
