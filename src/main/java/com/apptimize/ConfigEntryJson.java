/*
 * Builds the JSON form of a ConfigEntry: identity, name and value, under the key strings
 * ConfigEntry defines.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A ConfigEntry written as JSON, under the keys ConfigEntry.fromJson reads. */
final class ConfigEntryJson extends JSONObject {
    ConfigEntryJson(ConfigEntry entry) {
        try {
            put(ConfigEntry.strings[2], entry.identity.toJson());
            put(ConfigEntry.strings[1], entry.name);
            put(ConfigEntry.strings[3], entry.value);
        } catch (JSONException e) {
            ApptimizeLog.errorAlways(ConfigEntry.class.getSimpleName(), entry.name, e);
        }
    }
}
