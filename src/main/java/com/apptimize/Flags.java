/*
 * Parses, serializes and flattens visual changes: readJson builds one from a JSON object,
 * tolerating a missing path, properties or actions, writeJson writes it back, and parseAll and
 * serializeAll map whole arrays. toRecords turns every property of every change into a
 * VariableRecord that carries the change's id.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One visual change: the path of the view it targets (one element per tree level, from the root),
 * the property values it sets (binding name to value), its id and the events its view reports.
 */
public class Flags {
    /**
     * Keys shared by readJson and writeJson, so a written change reads back under the same names.
     */
    static final String PATH = "path", PROPERTIES = "properties", ID = "id", ACTIONS = "actions";
    public static boolean fastExit = false;

    private final List<JsonDataMap> path;
    private final Map<String, Object> properties;
    private final Long id;
    private final List<ActionEntry> actions;

    public Flags(List<JsonDataMap> path, Map<String, Object> properties, Long id, List<ActionEntry> actions) {
        this.path = path;
        this.properties = properties;
        this.id = id;
        this.actions = actions;
    }

    public static Flags readJson(JSONObject json) throws JSONException {
        JSONArray pathJson = json.optJSONArray(PATH);
        List<JsonDataMap> path = pathJson == null ? new ArrayList<JsonDataMap>() : JsonDataMap.fromJsonArray(pathJson);
        // A LinkedHashMap keeps the properties in the order the keys were read, and writeJson and
        // toRecords iterate it in that order.
        Map<String, Object> properties = new LinkedHashMap<>();
        JSONObject props = json.optJSONObject(PROPERTIES);
        if (props != null) {
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, props.get(key));
            }
        }
        List<ActionEntry> actions = new ArrayList<>();
        JSONArray actionsJson = json.optJSONArray(ACTIONS);
        // An absent actions array leaves the list empty; the null check sits in the loop
        // condition.
        for (int i = 0; actionsJson != null && i < actionsJson.length(); i++) {
            actions.add(ActionEntry.fromJson(actionsJson.getJSONObject(i)));
        }
        // A change without an id gets null, not 0; writeJson then omits the key, so the absence
        // survives a round trip.
        return new Flags(path, properties, json.has(ID) ? json.getLong(ID) : null, actions);
    }

    public void writeJson(JSONObject out) throws JSONException {
        out.put(PATH, JsonDataMap.toJsonArray(path));
        // The properties map is written as one JSONObject, while path and actions are written even
        // when they are empty.
        out.put(PROPERTIES, new JSONObject(properties));
        if (id != null) {
            out.put(ID, id);
        }
        JSONArray actionsJson = new JSONArray();
        for (ActionEntry action : actions) {
            actionsJson.put(action.toJson());
        }
        out.put(ACTIONS, actionsJson);
    }

    public static List<Flags> parseAll(JSONArray array) throws JSONException {
        List<Flags> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(readJson(array.getJSONObject(i)));
        }
        return result;
    }

    public static List<Flags> fromJson(JSONArray array) throws JSONException {
        return parseAll(array);
    }

    public static JSONArray serializeAll(List<Flags> flags) throws JSONException {
        JSONArray array = new JSONArray();
        for (Flags f : flags) {
            JSONObject json = new JSONObject();
            f.writeJson(json);
            array.put(json);
        }
        return array;
    }

    /** One VariableRecord per property value of the changes. */
    public static List<ElementRecord> toRecords(List<Flags> changes) {
        List<ElementRecord> records = new ArrayList<>();
        for (Flags f : changes) {
            for (Map.Entry<String, Object> e : f.properties.entrySet()) {
                // Example: two changes with two and one properties give three records, in change
                // order and then property order; a null id is passed through as it is.
                records.add(new VariableRecord(f.id, e.getKey(), e.getValue()));
            }
        }
        return records;
    }

    public List<JsonDataMap> getPath() {
        // Path and properties are handed out as read-only views, while getActions returns the list
        // itself.
        return Collections.unmodifiableList(path);
    }

    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public Long getId() {
        return id;
    }

    public List<ActionEntry> getActions() {
        return actions;
    }
}
