/*
 * Value object for one stored config entry with its data, recording, timestamp, forced variant ids
 * and SDK name, round-tripped through JSON by fromJson and toJson. Changes go through
 * withForcedIds and withTimestamp, which return a new Record and leave this one as it was.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored config entry with where it came from, when, and the variant ids forced on it.
 */
public class Record {
    private final String key;
    private final String data;
    private final String recording;
    private final long timestamp;
    private final Entry entry;
    private final Set<Long> forcedIds;
    private final String sdkName;

    public Record(String key, String data, String recording, long timestamp, Entry entry, Set<Long> forcedIds, String sdkName) {
        this.key = key;
        this.data = data;
        this.recording = recording;
        this.timestamp = timestamp;
        this.entry = entry;
        // A null set becomes empty and any other is copied, so later changes to the caller's set
        // don't reach this record.
        this.forcedIds = forcedIds == null ? new HashSet<Long>() : new HashSet<Long>(forcedIds);
        this.sdkName = sdkName;
    }

    public static Record fromJson(JSONObject json, AgentConfig config) throws JSONException, ApiException {
        Set<Long> forcedIds = new HashSet<Long>();
        // forcedIds, timestamp and entry are required, and getJSONArray, getLong and getJSONObject
        // throw JSONException when they are missing, while key, data, recording and sdkName fall
        // back to null.
        JSONArray ids = json.getJSONArray("forcedIds");
        for (int i = 0; i < ids.length(); i++) forcedIds.add(ids.getLong(i));
        // The entry is parsed by MessageParser.fromJson with the given config, which is where
        // ApiException can come from.
        return new Record(json.optString("key", null), json.optString("data", null), json.optString("recording", null),
                json.getLong("timestamp"), MessageParser.fromJson(json.getJSONObject("entry"), config), forcedIds, json.optString("sdkName", null));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Putting a null string removes the key in org.json, so fromJson's optString then reads
        // null again for key, data, recording or sdkName.
        json.put("key", key);
        json.put("data", data);
        json.put("recording", recording);
        json.put("timestamp", timestamp);
        json.put("entry", entry.toJson());
        // Written as a JSON array of the ids in the set's iteration order, which fromJson reads
        // back with getLong.
        json.put("forcedIds", new JSONArray(forcedIds));
        json.put("sdkName", sdkName);
        return json;
    }

    public Record withForcedIds(Set<Long> ids) {
        return new Record(key, data, recording, timestamp, entry, ids, sdkName);
    }

    public Record withTimestamp(long time) {
        return new Record(key, data, recording, time, entry, forcedIds, sdkName);
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    public String getRecording() {
        return recording;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Entry getEntry() {
        return entry;
    }

    /**
     * Returns the record's own set, not a copy.
     */
    public Set<Long> getForcedIds() {
        return forcedIds;
    }

    public String getSdkName() {
        return sdkName;
    }
}
