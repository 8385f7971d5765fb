/*
 * Registers bindings for View alpha (float) and visibility (int). Each is read and written through
 * reflective accessors and bound by name to its setter, setAlpha or setVisibility, taking the same
 * parameter type.
 */
package com.apptimize;

import android.view.View;

/** Bindings for every View: alpha and visibility. */
public class ViewBindings {
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create("alpha", new SourceAccessor<Number>("float", Number.class), Converter.FLOAT,
                ReflectiveAccessors.of(View.class, float.class, "alpha")).bindMethodByName(out, "setAlpha", float.class));
        out.add(ViewBinding.create("visibility", new IntAdapter(), Converter.INT,
                ReflectiveAccessors.of(View.class, int.class, "visibility")).bindMethodByName(out, "setVisibility", int.class));
    }
}
