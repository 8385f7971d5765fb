package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A variant as the dashboard gets it: its id, its data and the user's attributes it was chosen with. */
class ItemEntry extends JSONObject {
    ItemEntry(ServerMessageHandler handler, Long id, AbVariant item, ConfigSnapshot snapshot) throws JSONException {
        put("id", id);
        put("variant", item.toJson());
        put("attributes", new JSONObject(snapshot.getAttributes()));
    }
}
