package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands a fetched image to the ImageLoader. */
class FetchCallback {
    final ImageLoader loader;

    FetchCallback(ImageLoader loader) {
        this.loader = loader;
    }

    void onFetched(URI uri, Bitmap bitmap, int requestId) {
        loader.deliverBitmap(uri, bitmap, requestId);
    }
}
