package com.apptimize;

import android.widget.ListView;

/** Bindings for a ListView: the height of its dividers. */
public class ListBindings {
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create("dividerHeight", new IntAdapter(), Converter.INT,
                ReflectiveAccessors.of(ListView.class, int.class, "dividerHeight")));
    }
}
