package com.apptimize;

import org.json.JSONObject;

/** The view tracker's side of the dashboard's messages. */
class ServerMessageCallback implements ResponseHandler {
    final ViewTracker2 tracker;

    ServerMessageCallback(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    public void refresh() {
        ViewTracker2.callPostRefresh(tracker, true);
    }

    public void applyChanges(JSONObject message) {
        ViewTracker2.callApplyJson(tracker, message);
    }

    public void applyPreview(JSONObject message) {
        ViewTracker2.callApplyJson(tracker, message);
    }

    public void applyVariables(JSONObject message) {
        tracker.reload();
    }

    public void applyLayout(JSONObject message) {
        tracker.flush();
    }

    public void applyReset(JSONObject message) {
        tracker.resetAsync();
    }

    public void applyCommand(JSONObject message) {
        tracker.flush();
    }
}
