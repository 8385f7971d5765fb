/*
 * Pairs a trigger with an id and maps them to and from a JSON object under the keys TRIGGER and
 * ID.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An event to report when a matched view starts or ends (its trigger). */
public class ActionEntry {
    static final String TRIGGER = "trigger", ID = "id";
    private final String trigger;
    private final String id;

    public ActionEntry(String trigger, String id) {
        this.trigger = trigger;
        this.id = id;
    }

    public static ActionEntry fromJson(JSONObject json) throws JSONException {
        // Both keys are required, and getString throws JSONException if either is missing.
        return new ActionEntry(json.getString(TRIGGER), json.getString(ID));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(TRIGGER, trigger).put(ID, id);
    }

    public String getTrigger() {
        return trigger;
    }

    public String getId() {
        return id;
    }
}
