/*
 * Registers two int bindings, width and height, that read and write a view's layout parameters
 * through one accessor, with a flag choosing the field.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/** Bindings for a view's layout size: width and height of its layout parameters. */
public class LayoutBindings {
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create("width", new IntAdapter(), Converter.INT, size(true)));
        out.add(ViewBinding.create("height", new IntAdapter(), Converter.INT, size(false)));
    }

    private static ViewAccessor<Integer, View> size(final boolean width) {
        return new ViewAccessor<Integer, View>() {
            public Class<View> getViewClass() { return View.class; }

            public Integer getValue(View view) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A view with no layout parameters, such as one never added to a parent, cannot be
                // read and raises BindingException.
                if (params == null) {
                    throw new BindingException(String.valueOf(view));
                }
                // The value may be a pixel size or a negative constant such as MATCH_PARENT (-1)
                // or WRAP_CONTENT (-2).
                return width ? params.width : params.height;
            }

            public void setValue(View view, Integer value) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    throw new BindingException(String.valueOf(view));
                }
                if (width) {
                    params.width = value;
                } else {
                    params.height = value;
                }
                // Setting the parameters again makes the view request a new layout; changing the
                // field alone would not. A null value throws when it is unboxed into the int
                // field.
                view.setLayoutParams(params);
            }
        };
    }
}
