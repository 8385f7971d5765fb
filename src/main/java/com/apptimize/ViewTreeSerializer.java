package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONArray;

/** A view group's children in drawing order (class name and visibility of each). */
class ViewTreeSerializer {
    static JSONArray serialize(ViewGroup group) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            array.put(group.getChildAt(i).getClass().getName() + ':' + group.getChildAt(i).getVisibility());
        }
        return array;
    }
}
