package com.apptimize;

import org.json.JSONObject;

/** The configuration part of an ExperimentData, kept as the server sent it. */
public class ExperimentConfig {
    private final JSONObject json;

    private ExperimentConfig(JSONObject json) {
        this.json = json;
    }

    public static ExperimentConfig fromJson(JSONObject json) {
        return new ExperimentConfig(json);
    }

    public JSONObject toJson() {
        return json;
    }
}
