package com.apptimize;

import android.view.View;

class FragmentVisibilityTask implements Runnable {
    final ViewTracker2 tracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentVisibilityTask(ViewTracker2 tracker, Object fragment, View root, Integer pageAdapterPosition) {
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
            ViewTracker2.callAttachListeners(tracker, v, root);
            return;
        }
        ViewTracker2.callGetObjectViewInfos(tracker, fragment, pageAdapterPosition);
        ViewTracker2.callAttachListeners(tracker, null, root);
    }
}
