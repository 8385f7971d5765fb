/*
 * Read-only list of SourceEntry objects that round-trips through a JSON array: fromJson builds one
 * entry per element, and toJson writes each entry back in the same order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** The sampling entries of a targeting config; empty by default. */
public class SamplingRule {
    private final List<SourceEntry> entries;

    SamplingRule(List<SourceEntry> entries) {
        // The wrapper blocks changes through getEntries, but it is a view of the passed list, not
        // a copy.
        this.entries = Collections.unmodifiableList(entries);
    }

    public static SamplingRule createDefault() {
        return new SamplingRule(new ArrayList<SourceEntry>());
    }

    public static SamplingRule fromJson(JSONArray array) throws JSONException {
        List<SourceEntry> entries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element isn't an object, so one bad
            // element fails the whole parse.
            entries.add(new SourceEntry(array.getJSONObject(i)));
        }
        return new SamplingRule(entries);
    }

    public List<SourceEntry> getEntries() {
        return entries;
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (SourceEntry entry : entries) {
            array.put(entry.toJson());
        }
        return array;
    }
}
