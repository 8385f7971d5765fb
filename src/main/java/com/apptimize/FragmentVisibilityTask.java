/*
 * Runnable that decides how a fragment's view is handled once it runs. It removes the fragment
 * from the tracker's objectViews. If filtering is off, or the fragment is marked visible, it
 * builds a view record and attaches listeners with it. Otherwise it collects object view info and
 * attaches listeners with no record. A missing visibility entry counts as not visible.
 */
package com.apptimize;

import android.view.View;

class FragmentVisibilityTask implements Runnable {
    final ScreenViewTracker tracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentVisibilityTask(ScreenViewTracker tracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        tracker.objectViews.remove(fragment);
        Boolean visible = (Boolean) tracker.visibilityMap.get(fragment);
        if (!tracker.useFilter || (visible != null && visible)) {
            ViewRecord v = tracker.getObjectView(fragment, root, pageAdapterPosition);
            ScreenViewTracker.callAttachListeners(tracker, v, root);
            return;
        }
        ScreenViewTracker.callGetObjectViewInfos(tracker, fragment, pageAdapterPosition);
        ScreenViewTracker.callAttachListeners(tracker, null, root);
    }
}
