package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The inclusion filters of a config node, kept in its JSON object (see {@link Subject}). */
public class ExperimentSet extends Environment {
    private static final String KEY = "include";

    ExperimentSet(List<FilterCondition> conditions) {
        super(conditions);
    }

    public static ExperimentSet fromJson(JSONObject parent, AgentConfig conf) throws JSONException {
        return new ExperimentSet(readConditions(parent, KEY, conf));
    }

    @Override
    public void writeTo(JSONObject parent) throws JSONException {
        writeTo(parent, KEY);
    }
}
