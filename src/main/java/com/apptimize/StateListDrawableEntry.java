/*
 * Wraps a StateListDrawable together with the items for its states. Binding caches the drawable
 * first and then binds each state item in list order. Every drawable lookup answers with the
 * wrapped drawable, whatever item is asked for.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

/** A state-list drawable and the entries of its states. */
public class StateListDrawableEntry extends DrawableItem {
    private final StateListDrawable drawable;
    private final ArrayList<DrawableItem> states;

    public StateListDrawableEntry(InsetsHolder insets, StateListDrawable drawable, ArrayList<DrawableItem> states) {
        super(insets);
        this.drawable = drawable;
        this.states = states;
    }

    @Override
    public void bind(DrawableRegistry registry) {
        registry.cacheDrawable(drawable);
        for (DrawableItem state : states) {
            state.bind(registry);
        }
    }

    @Override
    public Drawable drawableFor(DrawableItem item) {
        return drawable;
    }

    @Override
    public String getLabel() {
        // The label is the drawable's simple class name followed directly by the state count; a
        // StateListDrawable with 3 states gives StateListDrawable3.
        return drawable.getClass().getSimpleName() + states.size();
    }
}
