/*
 * Writes an ExperimentData's config, key and value into itself, under names taken from
 * ExperimentData.stringTable. A JSONException from put is logged with the data's key, leaving the
 * object partly filled.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An ExperimentData written as JSON, under the keys ExperimentData.fromJson reads. */
final class ExperimentDataJson extends JSONObject {
    ExperimentDataJson(ExperimentData data) {
        try {
            put(ExperimentData.stringTable[2], data.config.toJson());
            put(ExperimentData.stringTable[1], data.key);
            put(ExperimentData.stringTable[0], data.value);
        } catch (JSONException e) {
            ApptimizeLog.errorAlways(ExperimentData.class.getSimpleName(), data.key, e);
        }
    }
}
