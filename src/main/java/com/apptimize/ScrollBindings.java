package com.apptimize;

import android.widget.ScrollView;

/** Bindings for a ScrollView: its vertical scroll position. */
public class ScrollBindings {
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create("scrollY", new IntAdapter(), Converter.INT,
                ReflectiveAccessors.of(ScrollView.class, int.class, "scrollY")));
    }
}
