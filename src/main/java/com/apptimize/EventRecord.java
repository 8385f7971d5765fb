/*
 * Holds one event's fields, fixed at construction, and writes them as a JSON object under the
 * short keys TYPE through DATA. The static read helpers pull the sequence, time, id and attributes
 * back out of such a saved object; EventStore.restoreAttributes uses readAttributes on the last
 * saved record.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One stamped event of the event log, as stored on the device and sent to the server. */
public class EventRecord {
    static final String TYPE = "type", NAME = "name", ID = "id", SEQUENCE = "seq", TIME = "time",
            SESSION = "session", ATTRIBUTES = "attributes", DATA = "data";
    private final EventType type;
    private final String name;
    private final String id;
    private final long sequence;
    private final long timestamp;
    private final long sessionStart;
    private final Map<String, Object> attributes;
    private final Map<String, Object> data;

    /**
     * Attributes are taken as the builder holds them (an unmodifiable copy from setAttributes, or
     * the empty map). Data is copied, so later puts on the builder do not alter this record.
     */
    EventRecord(EventBuilder<?, ?> builder) {
        type = builder.type();
        name = builder.name;
        id = builder.id;
        sequence = builder.sequence;
        timestamp = builder.timestamp();
        sessionStart = builder.sessionStart();
        attributes = builder.attributes();
        data = new HashMap<>(builder.data);
    }

    public JSONObject toJson() throws JSONException {
        // A null id is written as JSONObject.NULL so the key stays present, and readId maps it
        // back to null. The type is stored by its enum name.
        return new JSONObject().put(TYPE, type.name()).put(NAME, name).put(ID, id == null ? JSONObject.NULL : id)
                .put(SEQUENCE, sequence).put(TIME, timestamp).put(SESSION, sessionStart)
                .put(ATTRIBUTES, new JSONObject(attributes)).put(DATA, new JSONObject(data));
    }

    static long readSequence(JSONObject json) throws JSONException {
        return json.getLong(SEQUENCE);
    }

    static long readTimestamp(JSONObject json) throws JSONException {
        return json.getLong(TIME);
    }

    static String readId(JSONObject json) throws JSONException {
        // isNull is also true when the key is missing, so a record without an id reads as null
        // instead of throwing.
        return json.isNull(ID) ? null : json.getString(ID);
    }

    static Map<String, Object> readAttributes(JSONObject json) throws JSONException {
        // Throws JSONException when the attributes key is absent or is not an object. Values are
        // copied as org.json returns them, so nested values stay JSONObject or JSONArray.
        JSONObject attrs = json.getJSONObject(ATTRIBUTES);
        Map<String, Object> result = new HashMap<>();
        for (Iterator<String> keys = attrs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, attrs.get(key));
        }
        return result;
    }
}
