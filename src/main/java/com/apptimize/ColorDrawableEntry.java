package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** A solid-colour drawable, kept as its colour. */
public class ColorDrawableEntry extends DrawableItem {
    private final int color;

    public ColorDrawableEntry(InsetsHolder insets, int color) {
        super(insets);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void bind(DrawableRegistry registry) {
        // a colour is rebuilt from its value and needs no URI
    }

    @Override
    public Drawable drawableFor(DrawableItem item) {
        return new ColorDrawable(color);
    }

    @Override
    public String getLabel() {
        return Integer.toHexString(color);
    }
}
