/*
 * Registers a background binding for any View: a URI string is turned into a drawable through the
 * shared drawables converter and set with setBackground, while the current background maps back to
 * its URI.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Bindings for a view's background drawable, named by the URI the ImageLoader keeps it under. */
public class ImageResourceBindings {
    static final String BACKGROUND = "background";

    public static void register(ViewHandlerRegistry out, Resources res, ImageLoader store) {
        // Unlike ImageBindings, copies are made with the Resources passed in, not the registry's
        // own.
        out.add(ViewBinding.create(BACKGROUND, new SourceAccessor<String>(BACKGROUND, String.class), ImageBindings.drawables(store.createDelegate(), res),
                new ViewAccessor<Drawable, View>() {
                    public Class<View> getViewClass() { return View.class; }
                    public Drawable getValue(View view) { return view.getBackground(); }
                    public void setValue(View view, Drawable value) { view.setBackground(value); }
                }).bindMethodByName(out, "setBackground", Drawable.class));
    }
}
