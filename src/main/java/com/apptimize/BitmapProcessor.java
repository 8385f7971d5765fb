/*
 * Downscales a bitmap so its longer side becomes 700 pixels, then JPEG-encodes it into a
 * CompressedImage that records the scale, the crop rectangle and a whole-image flag. compressImage
 * encodes the full scaled frame, while processWithCrop asks BitmapDetector for bounds on the
 * scaled copy and encodes only that region at quality 80.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapProcessor {
    private BitmapDetector detector = new BitmapDetector();

    /**
     * Ratio mapping the longer side to 700: for example, 1400x1000 gives 0.5. Smaller bitmaps get
     * a ratio above 1 and are enlarged.
     */
    private double scaleFactor(Bitmap bitmap) {
        return ((double) 700) / ((double) Math.max(bitmap.getWidth(), bitmap.getHeight()));
    }

    private Bitmap scaleBitmap(Bitmap bitmap, double scale) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 333 * 0.5 = 166.5 becomes
        // 167.
        return Bitmap.createScaledBitmap(bitmap, (int) ((((double) bitmap.getWidth()) * scale) + 0.5d), (int) ((((double) bitmap.getHeight()) * scale) + 0.5d), true);
    }

    private CompressedImage buildResult(Bitmap scaledBitmap, double scale, Rect cropRect, boolean whole, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        CompressedImage result = new CompressedImage(this);
        result.stream = os;
        result.cropRect = cropRect;
        result.scale = scale;
        result.whole = whole;
        return result;
    }

    public CompressedImage compressImage(Bitmap bitmap, boolean forHeatMap) {
        boolean enabled = CompressedImage.enabled;
        double scale = scaleFactor(bitmap);
        // Heat-map images use the lower quality of 30; all others use 80.
        int quality = forHeatMap ? 30 : 80;
        Bitmap orig = scaleBitmap(bitmap, scale);
        CompressedImage result = buildResult(orig, scale, new Rect(0, 0, orig.getWidth(), orig.getHeight()), true, quality);
        if (enabled) {
            ApptimizeLog.mode++;
        }
        return result;
    }

    public CompressedImage processWithCrop(Bitmap bitmap) {
        double scale = scaleFactor(bitmap);
        Bitmap orig = scaleBitmap(bitmap, scale);
        // The bounds are in scaled-bitmap coordinates, which is why the scale travels with the
        // crop rectangle. A null result makes the method return null and skip encoding.
        Rect cropRect = this.detector.detectBounds(orig);
        if (cropRect == null) {
            return null;
        }
        return buildResult(cropBitmap(orig, cropRect), scale, cropRect, false, 80);
    }

    private Bitmap cropBitmap(Bitmap orig, Rect cropRect) {
        return Bitmap.createBitmap(orig, cropRect.left, cropRect.top, cropRect.right - cropRect.left, cropRect.bottom - cropRect.top);
    }
}
