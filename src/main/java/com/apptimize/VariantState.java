package com.apptimize;

import org.json.JSONObject;

/**
 * How far a variant has been applied: not at all, on the server side only, or fully.
 */
public class VariantState {
    private final JSONObject data;
    private boolean applied;
    private boolean serverOnly;

    VariantState(JSONObject data) {
        this.data = data;
    }

    public static VariantState empty() {
        return new VariantState(new JSONObject());
    }

    public static VariantState fromJson(JSONObject json) {
        return new VariantState(json);
    }

    public JSONObject toJson() {
        return data;
    }

    public void applyServerOnly() {
        applied = true;
        serverOnly = true;
    }

    public void applyAll() {
        applied = true;
        serverOnly = false;
    }

    public boolean isApplied() {
        return applied;
    }

    public boolean isServerOnly() {
        return serverOnly;
    }
}
