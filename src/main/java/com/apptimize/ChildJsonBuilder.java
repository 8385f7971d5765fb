package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The values the visual changes have bound on a view, by binding name. */
class ChildJsonBuilder extends JSONObject {
    ChildJsonBuilder(ViewNodeBinder node, View view) {
        for (Map.Entry<ViewBinding<?, ?, ?>, Object> e : node.bindings.entrySet()) {
            try {
                put(e.getKey().getName(), e.getValue());
            } catch (JSONException ex) {
                ApptimizeLog.warning(ViewNodeBinder.logTag, String.valueOf(view), ex);
            }
        }
    }
}
