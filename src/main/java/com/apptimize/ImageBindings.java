/*
 * Registers the ImageView image binding: a JSON URI string is converted to a drawable through the
 * ImageLoader's registry and set with setImageDrawable, and the view's current drawable converts
 * back to its registered URI. The drawables converter is shared with ImageResourceBindings.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.net.URI;
import java.net.URISyntaxException;

/** Bindings for an ImageView: its image, named by the URI the ImageLoader keeps it under. */
public class ImageBindings {
    static final String IMAGE = "image";

    public static void register(ViewHandlerRegistry out, ImageLoader store) {
        // One registry from createDelegate supplies both the drawable lookup and the Resources
        // used to copy drawables.
        DrawableRegistry registry = store.createDelegate();
        out.add(ViewBinding.create(IMAGE, new SourceAccessor<String>(IMAGE, String.class), drawables(registry, registry.getResources()),
                new ViewAccessor<Drawable, ImageView>() {
                    public Class<ImageView> getViewClass() { return ImageView.class; }
                    public Drawable getValue(ImageView view) { return view.getDrawable(); }
                    public void setValue(ImageView view, Drawable value) { view.setImageDrawable(value); }
                }).bindMethodByName(out, "setImageDrawable", Drawable.class));
    }

    /** URI string to a new copy of the loaded drawable, and a drawable to its (registered) URI. */
    static Converter<String, Drawable> drawables(final DrawableRegistry registry, final Resources res) {
        return new Converter<String, Drawable>() {
            public String toSource(Drawable value) {
                if (value == null) {
                    return null;
                }
                try {
                    URI uri = registry.getUri(value);
                    // The URI is looked up before the drawable is cached; a URISyntaxException
                    // from the lookup skips the caching and becomes a BindingException.
                    registry.cacheDrawable(value);
                    return uri.toString();
                } catch (URISyntaxException e) {
                    throw new BindingException(String.valueOf(value), e);
                }
            }

            public Drawable toTarget(String value) {
                try {
                    Drawable drawable = registry.getDrawable(new URI(value));
                    // An unknown URI is an error rather than a null image, so a binding to a
                    // missing image throws.
                    if (drawable == null) {
                        throw new BindingException(value);
                    }
                    Drawable.ConstantState state = drawable.getConstantState();
                    // Each target gets its own drawable built from the constant state, so views do
                    // not share one instance's mutable state; a drawable without a constant state
                    // is returned as it is.
                    return state == null ? drawable : state.newDrawable(res);
                } catch (URISyntaxException e) {
                    throw new BindingException(value, e);
                }
            }

            public Class<String> getSourceType() { return String.class; }

            public Class<Drawable> getTargetType() { return Drawable.class; }
        };
    }
}
