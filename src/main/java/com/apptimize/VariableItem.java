package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A dynamic variable as the dashboard gets it. */
class VariableItem extends JSONObject {
    VariableItem(ServerMessageHandler handler, ApptimizeVar<?> variable, String name, Object value) throws JSONException {
        put("name", name);
        put("type", VariableAccessor.getType(variable));
        put("value", value);
    }
}
