package com.apptimize;

import android.widget.Toolbar;

/** Bindings for a Toolbar (the app bar that holds the menu): its title and subtitle. */
public class MenuBindings {
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create("title", new CharSequenceAdapter(), Converter.CHAR_SEQUENCE,
                ReflectiveAccessors.of(Toolbar.class, CharSequence.class, "title")));
        out.add(ViewBinding.create("subtitle", new CharSequenceAdapter(), Converter.CHAR_SEQUENCE,
                ReflectiveAccessors.of(Toolbar.class, CharSequence.class, "subtitle")));
    }
}
