package com.apptimize;

import org.json.JSONObject;

/** Receives each log event that ErrorReporter queues. */
public interface ErrorListener {
    void onEvent(JSONObject event);
}
