package com.apptimize;

import java.util.List;

/** After the images of a visual-change set are loaded: makes it current (if still the latest) and reapplies the views. */
class StyleUpdateCallback implements Runnable {
    final StyleUpdateRunnable owner;

    StyleUpdateCallback(StyleUpdateRunnable owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (owner.viewTracker.idProvider.update((List<Flags>) owner.styles, owner.styleVersion)) {
            owner.viewTracker.reload();
        }
    }
}
