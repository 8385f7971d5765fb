package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** A screenshot as BitmapProcessor leaves it: JPEG bytes, the scale used and the part kept. */
public class CompressedImage {
    public static boolean enabled = false;
    final BitmapProcessor processor;
    public ByteArrayOutputStream stream;
    public Rect cropRect;
    public double scale;
    public boolean whole;

    CompressedImage(BitmapProcessor processor) {
        this.processor = processor;
    }

    public byte[] toByteArray() {
        return stream.toByteArray();
    }
}
