/*
 * Holds one named configuration value together with the SDK identity it belongs to, and converts
 * it to and from org.json. fromJson reads a single object using keys from a decoded string table.
 * listFromJson parses each array element this way and keeps only entries whose identity sdkName
 * equals Utils.getSdkName(), logging a debug message for each one it rejects. toJson and
 * listToJson convert entries back through ConfigEntryJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEntry {
    public final SdkIdentity identity;
    public final String name;
    public static int flag = 0;
    /**
     * Simple class name, used as the log tag when an entry is rejected.
     */
    private static final String tag = ConfigEntry.class.getSimpleName();
    public final String value;
    /**
     * Slot 0 holds the format for the rejection message, and slots 1 to 3 hold the JSON keys for
     * the name, the identity object and the value.
     */
    static final String[] strings;

    // Decodes the string table.
    static {
        // Uses the same XOR-per-character scheme as the other string tables, with its own five-key
        // cycle. step runs -1, 0, 1, 2 to fill slots 0 to 3 before strings is assigned.
        String[] table = new String[4];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 36;
                                break;
                            case 1:
                                key = 30;
                                break;
                            case 2:
                                key = 68;
                                break;
                            case 3:
                                key = 60;
                                break;
                            default:
                                key = 3;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = table;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = table;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            strings = table;
                            break decode;
                        default:
                            target[index] = value;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Private, so instances are built inside this class, as fromJson does.
     */
    private ConfigEntry(SdkIdentity identity, String name, String value) {
        this.identity = identity;
        this.name = name;
        this.value = value;
    }

    public static ConfigEntry fromJson(JSONObject object) throws JSONException {
        // getJSONObject and getString throw JSONException when a key is missing or has the wrong
        // type. Inside listFromJson, one such element aborts the whole call.
        return new ConfigEntry(SdkIdentity.fromJson(object.getJSONObject(strings[2])), object.getString(strings[1]), object.getString(strings[3]));
    }

    public JSONObject toJson() {
        return new ConfigEntryJson(this);
    }

    /**
     * Elements are read in array order. Entries for another SDK are dropped without failing the
     * call, but any parse error propagates.
     */
    public static List<ConfigEntry> listFromJson(JSONArray array) throws JSONException {
        int guard = flag;
        List<ConfigEntry> entries = new ArrayList();
        int index = 0;
        while (index < array.length()) {
            ConfigEntry entry = fromJson(array.getJSONObject(index));
            if (entry.isValid()) {
                entries.add(entry);
            }
            index++;
            if (guard != 0) {
                break;
            }
        }
        return entries;
    }

    /**
     * Entries are written in list order, with no validity check.
     */
    public static JSONArray listToJson(List<ConfigEntry> entries) {
        int guard = flag;
        JSONArray json = new JSONArray();
        for (ConfigEntry entry : entries) {
            json.put(entry.toJson());
            if (guard != 0) {
                break;
            }
        }
        return json;
    }

    public boolean isValid() {
        // Requires identity.sdkName to be non-null, since equals is called on it.
        if (this.identity.sdkName.equals(Utils.getSdkName())) {
            return true;
        }
        // Uses debugAlways so the rejection is logged even before SecurityConfig data is loaded.
        // The format receives the current SDK name first and the entry's SDK name second.
        ApptimizeLog.debugAlways(tag, String.format(strings[0], new Object[]{Utils.getSdkName(), this.identity.sdkName}));
        return false;
    }
}
