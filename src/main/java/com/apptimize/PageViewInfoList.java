package com.apptimize;

class PageViewInfoList extends ActivityViewInfoList {
    PageViewInfoList(ViewTracker2 tracker, JsonDataMap root) {
        super(tracker, root);
    }
}
