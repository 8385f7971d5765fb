/*
 * Routes each kind of dashboard message to the tracker: full or forced refreshes, change sets, a
 * reload, a recapture, or a reset.
 */
package com.apptimize;

import org.json.JSONObject;

/** The view tracker's side of the dashboard's messages. */
class ServerMessageCallback implements ResponseHandler {
    final ScreenViewTracker tracker;

    ServerMessageCallback(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    public void refresh() {
        // Forces the refresh, unlike the unforced one posted at startup.
        ScreenViewTracker.callPostRefresh(tracker, true);
    }

    public void applyChanges(JSONObject message) {
        ScreenViewTracker.callApplyJson(tracker, message);
    }

    public void applyPreview(JSONObject message) {
        // Previews go through the same path as applied changes.
        ScreenViewTracker.callApplyJson(tracker, message);
    }

    public void applyVariables(JSONObject message) {
        // Cancels queued work before a forced refresh.
        tracker.reload();
    }

    public void applyLayout(JSONObject message) {
        tracker.flush();
    }

    public void applyReset(JSONObject message) {
        // Runs the reset on the main thread.
        tracker.resetAsync();
    }

    public void applyCommand(JSONObject message) {
        tracker.flush();
    }
}
