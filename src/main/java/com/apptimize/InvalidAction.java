package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action of a type or content this SDK cannot use: it keeps its JSON as read and yields no value.
 */
public class InvalidAction extends BaseAction {
    private final JSONObject json;

    public InvalidAction(JSONObject json, Environment environment) throws JSONException {
        super(environment != null ? environment : Environment.fromJson(json, null), ExperimentSet.fromJson(json, null));
        this.json = json;
    }

    @Override
    public String getType() {
        return json.optString(BaseAction.TYPE_KEY);
    }

    @Override
    protected void populateJson(JSONObject output) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            output.put(key, json.get(key));
        }
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean usesDefaultValue() {
        return true;
    }
}
