/*
 * Holds one variant's named metric values and a removed flag, and round-trips them through JSON.
 * Equality and hash use only the variant id, so two instances with the same id but different names
 * or values are equal. Values locks on itself, while the removed flag and toJson lock on the
 * TrackedMetric.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The metric values kept for one variant (descriptor = its id and name). */
public class TrackedMetric {
    public final Descriptor descriptor;
    public final Values values;
    private boolean removed;

    public TrackedMetric(long id, String name) {
        this.descriptor = new Descriptor(id, name);
        this.values = new Values();
    }

    public synchronized void markRemoved() {
        removed = true;
    }

    public synchronized boolean isRemoved() {
        return removed;
    }

    public synchronized JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", descriptor.getId()).put("name", descriptor.getName())
                .put("removed", removed).put("values", new JSONObject(values.map));
    }

    public static TrackedMetric fromJson(JSONObject json) throws JSONException {
        // A missing name becomes an empty string and a missing removed flag becomes false; id is
        // required, and getLong throws if it is absent.
        TrackedMetric metric = new TrackedMetric(json.getLong("id"), json.optString("name"));
        metric.removed = json.optBoolean("removed");
        JSONObject values = json.optJSONObject("values");
        if (values != null) {
            // Each value must read as a double, or getDouble throws and the whole load fails.
            for (String key : values.keySet()) metric.values.map.put(key, values.getDouble(key));
        }
        return metric;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackedMetric && ((TrackedMetric) o).descriptor.id == descriptor.id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(descriptor.id);
    }

    public static final class Descriptor {
        private final long id;
        private final String name;

        Descriptor(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static final class Values {
        final Map<String, Double> map = new HashMap<>();

        public synchronized void add(String metric, double value) {
            // Adds to any existing total: adding 2.0 and then 3.5 to the same metric leaves 5.5,
            // and the first add stores the value as it is.
            map.merge(metric, value, Double::sum);
        }

        public synchronized void set(String metric, double value) {
            map.put(metric, value);
        }

        public synchronized Double get(String metric) {
            return map.get(metric);
        }
    }
}
