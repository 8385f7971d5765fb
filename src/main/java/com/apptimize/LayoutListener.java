package com.apptimize;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Collections;

/** Once the view has been laid out, writes its node's bound values to it (and its children's). */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, Runnable {
    final ViewNodeBinder node;
    final View view;

    LayoutListener(ViewNodeBinder node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        run();
    }

    @Override
    public void run() {
        node.updateIfNeeded(true, Collections.<TreeNode>emptySet());
    }
}
