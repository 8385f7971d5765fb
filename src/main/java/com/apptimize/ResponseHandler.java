package com.apptimize;

import org.json.JSONObject;

/** Takes the dashboard's messages that act on the app's views. */
interface ResponseHandler {
    void refresh();

    void applyChanges(JSONObject message);

    void applyPreview(JSONObject message);

    void applyVariables(JSONObject message);

    void applyLayout(JSONObject message);

    void applyReset(JSONObject message);

    void applyCommand(JSONObject message);
}
