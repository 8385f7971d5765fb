package com.apptimize;

import android.graphics.drawable.Drawable;

/** A view's drawable in a form that can be registered, labelled and rebuilt with its insets. */
public abstract class DrawableItem {
    protected final InsetsHolder insets;

    protected DrawableItem(InsetsHolder insets) {
        this.insets = insets;
    }

    public InsetsHolder getInsets() {
        return insets;
    }

    /** Registers the drawable(s) so they get a URI. */
    public abstract void bind(DrawableRegistry registry);

    public abstract Drawable drawableFor(DrawableItem item);

    public abstract String getLabel();
}
