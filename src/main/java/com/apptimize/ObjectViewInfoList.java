package com.apptimize;

class ObjectViewInfoList extends ActivityViewInfoList {
    ObjectViewInfoList(ViewTracker2 tracker, JsonDataMap root) {
        super(tracker, root);
    }
}
