/*
 * Persists only the removed-metrics list of a MetricsRecorder, under the name
 * MetricsRecorder.removed, as an object holding one removed array. Loading merges that list into
 * the recorder's current state.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

/** Saves and loads the metrics a MetricsRecorder has removed (its state's list). */
final class ObjectValueSync extends FieldBase<JSONObject> {
    private final MetricsRecorder recorder;
    private final AgentConfig config;

    ObjectValueSync(MetricsRecorder recorder, AgentConfig config) {
        this.recorder = recorder;
        this.config = config;
    }

    @Override
    public String getName() {
        return MetricsRecorder.class.getSimpleName() + ".removed";
    }

    @Override
    public JSONObject getValue() throws org.json.JSONException {
        JSONArray list = new JSONArray();
        for (TrackedMetric metric : recorder.getState().getMetricsList()) list.put(metric.toJson());
        // Only the list is saved; the tracked map and the version stay with the recorder.
        return new JSONObject().put("removed", list);
    }

    @Override
    public void setValue(JSONObject value) throws org.json.JSONException {
        if (value == null) return;
        // The state is read at load time, so the tracked map and version present then are kept and
        // only the removed list is replaced.
        MetricsState state = recorder.getState();
        // A value without a removed array throws JSONException before the recorder changes.
        JSONArray list = value.getJSONArray("removed");
        java.util.List<TrackedMetric> removed = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) removed.add(TrackedMetric.fromJson(list.getJSONObject(i)));
        recorder.loadState(new MetricsState(state.getMetricsById(), removed, state.getVersion()));
    }
}
