package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A value the experiments assign to a named variable or code block.
 */
public interface ExperimentValue {
    String getType();

    Object getValue();

    boolean usesDefaultValue();

    JSONObject toJson() throws JSONException;
}
