/*
 * Registers two TextView bindings. text is read and written reflectively through the text
 * property, and textColor is read with getCurrentTextColor and written with setTextColor. Each
 * binding is also tied to its setter method by name and parameter type.
 */
package com.apptimize;

import android.widget.TextView;

/** Bindings for a TextView: its text and text colour. */
public class TextBindings {
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create("text", new CharSequenceAdapter(), Converter.CHAR_SEQUENCE,
                ReflectiveAccessors.of(TextView.class, CharSequence.class, "text")).bindMethodByName(out, "setText", CharSequence.class));
        out.add(ViewBinding.create("textColor", new IntAdapter(), Converter.INT, new ViewAccessor<Integer, TextView>() {
            public Class<TextView> getViewClass() { return TextView.class; }
            public Integer getValue(TextView view) { return view.getCurrentTextColor(); }
            public void setValue(TextView view, Integer value) { view.setTextColor(value); }
        }).bindMethodByName(out, "setTextColor", int.class));
    }
}
