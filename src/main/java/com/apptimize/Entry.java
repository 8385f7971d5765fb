package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config data a {@link Record} carries.
 */
public interface Entry {
    int getVersion();

    /** The experiment data that an upload of events reports against. */
    List<Object> getSnapshots();

    JSONObject toJson() throws JSONException;
}
