package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Base of the records the builders make: the common builder values, written to JSON with the record's own fields. */
public abstract class Constants {
    /** Control flags of the code's loops; they stay 0. */
    static int flowFlag;
    static int flowCounter;
    static int mode;

    private final ApiContext context;
    private final String name;
    private final long startTime;
    private final long endTime;
    private final long interval;
    private final long timeout;
    private final long retries;
    private final Map<String, Object> attributes;

    protected Constants(BaseBuilder<?, ?> builder) {
        this.context = builder.getContext();
        this.name = builder.getName();
        this.startTime = builder.getStartTime();
        this.endTime = builder.getEndTime();
        this.interval = builder.getInterval();
        this.timeout = builder.getTimeout();
        this.retries = builder.getRetries();
        this.attributes = builder.getAttributes();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("context", context.name()).put("name", name).put("startTime", startTime)
                .put("endTime", endTime).put("interval", interval).put("timeout", timeout).put("retries", retries);
        if (attributes != null) {
            json.put("attributes", new JSONObject(attributes));
        }
        putFields(json);
        return json;
    }

    protected abstract void putFields(JSONObject json) throws JSONException;

    /** Reads the record's own fields back; records without any keep this. */
    protected void readFields(JSONObject json) {
    }
}
