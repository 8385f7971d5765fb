/*
 * Builds an ActivityViewInfoList from the same tracker and root, adding nothing.
 */
package com.apptimize;

class ObjectViewInfoList extends ActivityViewInfoList {
    ObjectViewInfoList(ScreenViewTracker tracker, JsonDataMap root) {
        super(tracker, root);
    }
}
