package com.apptimize;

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
        this.startTime = MetricsBuilder._access$2000(builder);
        this.endTime = MetricsBuilder._access$2100(builder);
        this.totalTime = MetricsBuilder._access$2200(builder);
    }

    @Override
    protected void putFields(final JSONObject json) {
        json.put("", startTime);
        json.put("", endTime);
        json.put("", totalTime);
    }

    @Override
    protected void readFields(final JSONObject json) { }
}
