/*
 * Captures the padding of an InsetDrawable as a Rect so that the inner drawable can be taken out
 * and a replacement wrapped with the same left, top, right and bottom insets. A holder is built
 * either from a drawable (fromDrawable) or from JSON (fromJson); unwrapDrawable strips one
 * InsetDrawable layer, applyTo wraps a new drawable, and writeTo stores the insets as a nested
 * JSON object. A holder whose insets are null passes drawables through unchanged and writes
 * nothing. It is made from any drawable that is not an InsetDrawable, or from JSON without the
 * expected key.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the insets needed to unwrap an InsetDrawable and to wrap another
 * drawable with the same insets.
 */
public class InsetsHolder {
    /**
     * Key names used by writeInsets and readRect, filled once by the static initializer below.
     */
    private static final String[] strings;

    // Decodes the obfuscated string constants.
    static {
        String[] values = { "", "", "", "", "", "", "", "", "", "", "" };
        // Each character is XORed with a mask that repeats every five positions (pos % 5), and
        // every result is interned.
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    private InsetsHolder(Rect insets) {
        this.insets = insets;
    }

    public static InsetsHolder fromDrawable(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            InsetDrawable insetDrawable = (InsetDrawable) drawable;
            Rect insets = new Rect();
            // Fills the rect with the padding the InsetDrawable reports, which becomes the insets
            // reused by applyTo.
            insetDrawable.getPadding(insets);

            return new InsetsHolder(insets);

        } else {
            // Null insets mark the pass-through case: applyTo returns its argument and writeTo
            // adds nothing.
            return new InsetsHolder(null);
        }
    }

    public static Drawable unwrapDrawable(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            InsetDrawable insetDrawable = (InsetDrawable) drawable;
            // Only one wrapper layer is removed, so a nested InsetDrawable is returned still
            // wrapped.
            return insetDrawable.getDrawable();
        } else {
            return drawable;
        }
    }

    private Drawable applyInsets(Drawable d) {
        if (insets == null) {
            // No insets means no wrapper, so the caller gets back the very same drawable.
            return d;
        } else {
            // A fresh wrapper is made on every call, so one holder can wrap any number of
            // drawables.
            return new InsetDrawable(d, insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    public Drawable applyTo(Drawable d) {
        return applyInsets(d);
    }

    private void writeInsets(JSONObject carrier) throws JSONException {
        if (insets == null) {
            // With no insets the carrier gets no key at all, rather than an empty object.
            return;
        }

        JSONObject json = new JSONObject();
        json.put(strings[8], insets.left);
        json.put(strings[9], insets.right);
        json.put(strings[6], insets.top);
        json.put(strings[10], insets.bottom);

        carrier.put(strings[7], json);
    }

    public void writeTo(JSONObject json) throws JSONException {
        writeInsets(json);
    }

    private static Rect readRect(JSONObject json) throws JSONException {
        // An absent key yields null insets, so fromJson then builds a pass-through holder; getInt
        // throws JSONException if a field is missing or not an int.
        if (!json.has(strings[2])) {
            return null;
        } 

        JSONObject rectJson = json.getJSONObject(strings[3]);
        Rect result = new Rect();
        result.left = rectJson.getInt(strings[0]);
        result.right = rectJson.getInt(strings[4]);
        result.top = rectJson.getInt(strings[1]);
        result.bottom = rectJson.getInt(strings[5]);
        return result;
    }

    public static InsetsHolder fromJson(JSONObject json) throws JSONException {
        Rect insets = readRect(json);
        return new InsetsHolder(insets);
    }

    /**
     * Set only by the constructor; null means no insets to apply or write.
     */
    private final Rect insets;
}
