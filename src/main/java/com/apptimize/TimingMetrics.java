/*
 * Metric event holding start, end and total time taken from its builder. putFields writes all
 * three values, and readFields reads nothing back.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimingMetrics extends Constants {
    private long startTime;
    private long endTime;
    private long totalTime;

    public static MetricsBuilder<?> createFactory() {
        return  new TimingMetricsBuilder(ApiContext.TIMING_EVENT);
    }

    protected TimingMetrics(MetricsBuilder<?> builder) {
        super(builder);
        this.startTime = builder.getStartTime();
        this.endTime = builder.getEndTime();
        // Computed once at construction; a start of 1500 and an end of 1800 give 300.
        this.totalTime = endTime - startTime;
    }

    @Override
    protected void putFields(final JSONObject json) throws JSONException {
        json.put("", startTime);
        json.put("", endTime);
        json.put("", totalTime);
    }

    @Override
    protected void readFields(final JSONObject json) { }
}
