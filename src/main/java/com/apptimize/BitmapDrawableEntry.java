/*
 * Wraps one BitmapDrawable as a DrawableItem. The constructor hands the insets holder to the
 * parent and keeps the bitmap. bind passes that bitmap to the registry's cache. drawableFor
 * returns the same bitmap whatever item it is given.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapDrawableEntry extends DrawableItem {
    private static final String LABEL;
    private BitmapDrawable drawable;

    // Decodes the XOR-masked string constant.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int slot = index % 5;
            int key = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 119 : 9 : 41 : 15 : 62;
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        LABEL = new String(chars).intern();
    }

    public BitmapDrawableEntry(InsetsHolder insetsHolder, BitmapDrawable bitmapDrawable) {
        super(insetsHolder);
        this.drawable = bitmapDrawable;
    }

    public BitmapDrawable getDrawable() {
        return this.drawable;
    }

    @Override
    public void bind(DrawableRegistry drawableRegistry) {
        drawableRegistry.cacheDrawable(this.drawable);
    }

    @Override
    public Drawable drawableFor(DrawableItem drawableItem) {
        // The argument is ignored, so every lookup yields the wrapped bitmap, including a null one
        // if the constructor received null.
        return this.drawable;
    }

    /**
     * Every instance returns the same label, fixed once in the static initializer.
     */
    @Override
    public String getLabel() {
        return LABEL;
    }
}
