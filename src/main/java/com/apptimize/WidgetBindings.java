/*
 * Registers int bindings for ProgressBar progress and max through reflective accessors. SeekBar
 * and RatingBar match too, since the registry checks the view class with isInstance.
 */
package com.apptimize;

import android.widget.ProgressBar;

/** Bindings for progress widgets (ProgressBar, SeekBar, RatingBar): progress and max. */
public class WidgetBindings {
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create("progress", new IntAdapter(), Converter.INT,
                ReflectiveAccessors.of(ProgressBar.class, int.class, "progress")));
        out.add(ViewBinding.create("max", new IntAdapter(), Converter.INT,
                ReflectiveAccessors.of(ProgressBar.class, int.class, "max")));
    }
}
