/*
 * Holds tracked metrics keyed by id, a list of removed metrics and a version number, in copied,
 * unmodifiable collections. toJson and fromJson carry it to and from JSON under the keys metrics,
 * removed and version.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The tracked metrics by variant id, the metrics removed since, and the version of this state. */
public class MetricsState {
    private final Map<Long, TrackedMetric> metricsById;
    private final List<TrackedMetric> metricsList;
    private final long version;

    public MetricsState() {
        // Gives an empty state at version 0.
        this(new HashMap<>(), new ArrayList<>(), 0L);
    }

    public MetricsState(Map<Long, TrackedMetric> metricsById, List<TrackedMetric> metricsList, long version) {
        // Copying before wrapping keeps later changes to the caller's map or list out of this
        // state.
        this.metricsById = Collections.unmodifiableMap(new HashMap<>(metricsById));
        this.metricsList = Collections.unmodifiableList(new ArrayList<>(metricsList));
        this.version = version;
    }

    public Map<Long, TrackedMetric> getMetricsById() {
        return metricsById;
    }

    public List<TrackedMetric> getMetricsList() {
        return metricsList;
    }

    public long getVersion() {
        return version;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray byId = new JSONArray();
        // The map keys are not written; fromJson rebuilds them from each metric's descriptor id.
        // HashMap iteration gives the array no fixed order.
        for (TrackedMetric metric : metricsById.values()) byId.put(metric.toJson());
        JSONArray list = new JSONArray();
        for (TrackedMetric metric : metricsList) list.put(metric.toJson());
        return new JSONObject().put("metrics", byId).put("removed", list).put("version", version);
    }

    public static MetricsState fromJson(JSONObject json, AgentConfig config) throws JSONException {
        Map<Long, TrackedMetric> byId = new HashMap<>();
        // All three keys are required: getJSONArray and getLong throw JSONException when one is
        // missing.
        JSONArray metrics = json.getJSONArray("metrics");
        for (int i = 0; i < metrics.length(); i++) {
            TrackedMetric metric = TrackedMetric.fromJson(metrics.getJSONObject(i));
            // When two metrics share a descriptor id, only the later one is kept.
            byId.put(metric.descriptor.getId(), metric);
        }
        List<TrackedMetric> list = new ArrayList<>();
        JSONArray removed = json.getJSONArray("removed");
        for (int i = 0; i < removed.length(); i++) list.add(TrackedMetric.fromJson(removed.getJSONObject(i)));
        return new MetricsState(byId, list, json.getLong("version"));
    }
}
