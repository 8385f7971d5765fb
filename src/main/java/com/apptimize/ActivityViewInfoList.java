package com.apptimize;

import java.util.ArrayList;

/** The view infos of one tracked screen, starting with its root element. */
class ActivityViewInfoList extends ArrayList<JsonDataMap> {
    final ScreenViewTracker tracker;

    ActivityViewInfoList(ScreenViewTracker tracker, JsonDataMap root) {
        this.tracker = tracker;
        add(root);
    }
}
