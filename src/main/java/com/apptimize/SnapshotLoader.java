package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a stored {@link ExperimentSnapshot}: an object with the record, the params and shown values
 * (name to value JSON), last shown (name to variant id), the experiment ids, the filter keys and the code blocks.
 */
final class SnapshotLoader {
    private SnapshotLoader() {
    }

    /** The snapshot in the text, or null when there is none or it does not parse. */
    static ExperimentSnapshot load(String text, AgentConfig config) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Map<String, Long> lastShown = new HashMap<String, Long>();
            JSONObject shown = json.getJSONObject("lastShown");
            for (Iterator<String> keys = shown.keys(); keys.hasNext(); ) {
                String key = keys.next();
                lastShown.put(key, shown.getLong(key));
            }
            Set<Long> ids = new HashSet<Long>();
            JSONArray idArray = json.getJSONArray("experimentIds");
            for (int i = 0; i < idArray.length(); i++) {
                ids.add(idArray.getLong(i));
            }
            Set<String> filterKeys = new HashSet<String>();
            JSONArray keyArray = json.getJSONArray("filterKeys");
            for (int i = 0; i < keyArray.length(); i++) {
                filterKeys.add(keyArray.getString(i));
            }
            return new ExperimentSnapshot(Record.fromJson(json.getJSONObject("record"), config),
                    values(json.getJSONObject("params"), config), values(json.getJSONObject("shownValues"), config),
                    lastShown, ids, filterKeys, Flags.parseAll(json.getJSONArray("codeBlocks")));
        } catch (JSONException | ApiException e) {
            ApptimizeLog.warningAlways(ExperimentStateManager.LOG_TAG, e.getMessage(), e);
            config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
            return null;
        }
    }

    private static Map<String, ExperimentValue> values(JSONObject json, AgentConfig config) throws JSONException {
        Map<String, ExperimentValue> values = new HashMap<String, ExperimentValue>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, (ExperimentValue) BaseAction.fromJson(json.getJSONObject(key), config));
        }
        return values;
    }
}
