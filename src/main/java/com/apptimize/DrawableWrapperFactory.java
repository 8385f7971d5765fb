/*
 * Turns a Drawable into a DrawableItem chosen by the concrete type of the drawable that
 * InsetsHolder.unwrapDrawable returns. Bitmap, color and state-list drawables each get their own
 * entry type, which also carries the InsetsHolder read from the drawable passed in, and null gets
 * a NullDrawableItem. Any other type, and a color drawable below API level 11, ends in an
 * exception that sneakyThrow passes to the caller unchanged.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.util.ArrayList;

public class DrawableWrapperFactory {
    /**
     * Never returns null: every branch either returns an item or throws.
     */
    public static DrawableItem wrap(Drawable drawable) {
        try {
            // Null is handled first, so InsetsHolder is only ever given a non-null drawable.
            if (drawable == null) {
                return new NullDrawableItem();
            } else {
                // The InsetsHolder comes from the drawable as passed in, while the type checks
                // below use the unwrapped one.
                final InsetsHolder wrapper = InsetsHolder.fromDrawable(drawable);
                final Drawable unwrappedDrawable = InsetsHolder.unwrapDrawable(drawable);

                if (unwrappedDrawable instanceof BitmapDrawable) {
                    return new BitmapDrawableEntry(wrapper, (BitmapDrawable)unwrappedDrawable);
                } else if (unwrappedDrawable instanceof ColorDrawable) {
                    // ColorDrawable.getColor exists only from API level 11, so older devices get a
                    // BindingException instead of an entry.
                    if (Build.VERSION.SDK_INT >= 11) {
                        return new ColorDrawableEntry(wrapper, ((ColorDrawable) unwrappedDrawable).getColor());
                    } else {
                        throw new BindingException(errorMessage);
                    }
                } else if (unwrappedDrawable instanceof StateListDrawable) {
                    // Each state-list entry starts with its own new, empty list.
                    return new StateListDrawableEntry(wrapper, (StateListDrawable)unwrappedDrawable, new ArrayList<>());
                } else {
                    // Any drawable type not matched above ends here, with the drawable carried in
                    // the thrown object.
                    throw new DrawableDescriptor(unwrappedDrawable);
                }
            }
        } catch (Throwable thrown) {
            // Everything thrown in the try, Errors included, is rethrown as the same object, so
            // callers see its original type rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception passes through without a
        // throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...), and the method never returns normally.
        throw (T) thrown;
    }

    private static final String errorMessage = decode("");

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
