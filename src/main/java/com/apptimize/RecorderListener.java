package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** The event log's entry points: record events, change the id, take the server's answer to a batch, close. */
public interface RecorderListener extends ResponseListener<List<JSONObject>> {
    boolean isClosed();

    void changeId(String identity);

    void record(EventBuilder<?, ?> event, FlushMode mode);
}
