package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON side of a bindable property: its value type and how it is described to the dashboard. */
public class SourceAccessor<S> {
    static final String TYPE_KEY = "type";
    private final String typeName;
    private final Class<S> type;

    public SourceAccessor(String typeName, Class<S> type) {
        this.typeName = typeName;
        this.type = type;
    }

    public Class<S> getType() {
        return type;
    }

    // The name and value keys are the ones ViewNodeBinder reads back from a property config.
    protected JSONObject buildJson(String name) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE_KEY, typeName);
        json.put(ViewNodeBinder.strings[19], name);
        return json;
    }

    public JSONObject toJson(String name, S value) throws JSONException {
        JSONObject json = buildJson(name);
        json.put(ViewNodeBinder.strings[20], value);
        return json;
    }
}
