package com.apptimize;

import android.view.View;

/** Writes a node's value for one binding back to its view (after the app changed the property). */
class BindingRunnable implements Runnable {
    final ViewNodeBinder node;
    final ViewBinding binding;
    final View view;

    BindingRunnable(ViewNodeBinder node, ViewBinding binding, View view) {
        this.node = node;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        if (!node.bindings.containsKey(binding)) {
            return;
        }
        boolean oldUpdating = node.updating;
        node.updating = true;
        try {
            binding.writeToView(view, node.bindings.get(binding));
        } finally {
            node.updating = oldUpdating;
        }
    }
}
