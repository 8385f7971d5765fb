/*
 * Subclass of ActivityViewInfoList that only forwards its tracker and JSON root to the parent
 * constructor.
 */
package com.apptimize;

class PageViewInfoList extends ActivityViewInfoList {
    PageViewInfoList(ScreenViewTracker tracker, JsonDataMap root) {
        super(tracker, root);
    }
}
