/*
 * Adds the orientation and gravity bindings of LinearLayout to a handler registry, each as an int
 * read and written by reflection.
 */
package com.apptimize;

import android.widget.LinearLayout;

/** Bindings for a LinearLayout: orientation and gravity. */
public class ContainerBindings {
    public static void register(ViewHandlerRegistry out) {
        // Each binding pairs an int adapter, the Number-to-Integer converter and reflective
        // accessors for the named LinearLayout property.
        out.add(ViewBinding.create("orientation", new IntAdapter(), Converter.INT,
                ReflectiveAccessors.of(LinearLayout.class, int.class, "orientation")));
        out.add(ViewBinding.create("gravity", new IntAdapter(), Converter.INT,
                ReflectiveAccessors.of(LinearLayout.class, int.class, "gravity")));
    }
}
