/*
 * A DrawableItem with no insets holder and no drawable. bind registers nothing, drawableFor
 * returns null for any item, and getLabel returns a label fixed once in the static initializer.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

public class NullDrawableItem extends DrawableItem {
    private static final String LABEL;

    // Decodes the XOR-masked string constant.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int slot = index % 5;
            int key = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 51 : 29 : 114 : 45 : 25;
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        LABEL = new String(chars).intern();
    }

    public NullDrawableItem() {
        super(null);
    }

    @Override
    public void bind(DrawableRegistry drawableRegistry) {
    }

    /**
     * Callers of drawableFor must accept a null result from this item.
     */
    @Override
    public Drawable drawableFor(DrawableItem drawableItem) {
        return null;
    }

    @Override
    public String getLabel() {
        return LABEL;
    }
}
