/*
 * Persists a MetricsRecorder's whole state under the name MetricsRecorder.state as MetricsState
 * JSON. On load it parses that JSON and hands the rebuilt state to the recorder.
 */
package com.apptimize;

import org.json.JSONObject;

/** Saves and loads a MetricsRecorder's state. */
final class ObjectValueHandler extends FieldBase<JSONObject> {
    private final MetricsRecorder recorder;
    private final AgentConfig config;

    ObjectValueHandler(MetricsRecorder recorder, AgentConfig config) {
        this.recorder = recorder;
        this.config = config;
    }

    @Override
    public String getName() {
        return MetricsRecorder.class.getSimpleName() + ".state";
    }

    @Override
    public JSONObject getValue() throws org.json.JSONException {
        return recorder.getState().toJson();
    }

    @Override
    public void setValue(JSONObject value) throws org.json.JSONException {
        // A null saved value leaves the recorder's state as it is. A malformed value throws
        // JSONException before the recorder is touched.
        if (value != null) recorder.loadState(MetricsState.fromJson(value, config));
    }
}
