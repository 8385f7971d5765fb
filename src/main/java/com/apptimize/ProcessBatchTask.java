package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/** Merges the server's acceptance of a batch into the event log on the recorder's thread. */
class ProcessBatchTask implements Runnable {
    final EventRecorder recorder;
    final List<JSONObject> events;
    final HttpURLConnection connection;

    ProcessBatchTask(EventRecorder recorder, List<JSONObject> events, HttpURLConnection connection) {
        this.recorder = recorder;
        this.events = events;
        this.connection = connection;
    }

    @Override
    public void run() {
        recorder.processBatch(events, connection);
    }
}
