/*
 * Names the SDK a server config entry is meant for, read from and written to JSON under the single
 * key "sdkName".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Which SDK a server config entry is meant for. */
public class SdkIdentity {
    private static final String SDK_NAME = "sdkName";
    public final String sdkName;

    SdkIdentity(String sdkName) {
        this.sdkName = sdkName;
    }

    public static SdkIdentity fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when "sdkName" is missing.
        return new SdkIdentity(json.getString(SDK_NAME));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(SDK_NAME, sdkName);
    }
}
