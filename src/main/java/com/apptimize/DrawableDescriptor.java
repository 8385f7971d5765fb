/*
 * Exception whose message is a fixed prefix, decoded once when the class loads, followed by the
 * string form of the offending Drawable.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

public class DrawableDescriptor extends BindingException {
    private static final String message;

    static {
        message = decode("");
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key depends on the position mod 5, so index 7 uses the same key as index 2,
            // namely 25.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning returns the pooled canonical instance for equal text.
        return new String(chars).intern();
    }

    public DrawableDescriptor(Drawable drawable) {
        super(message + drawable);
    }
}
