package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/** Fetches the images of visual changes: from the disk cache, else over the network (stored in the cache). */
class ContextProvider {
    private static volatile Context appContext;
    final FetchCallback callback;
    final Context context;
    final ExecutorService executor;
    final NetworkMonitor networkMonitor;
    final ImageDiskCache diskCache;

    ContextProvider(FetchCallback callback, Context context, ExecutorService executor, NetworkMonitor networkMonitor, ImageDiskCache diskCache) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.networkMonitor = networkMonitor;
        this.diskCache = diskCache;
    }

    /** Keeps the application context image fetches use; returns it. */
    static Context wrap(Context context) {
        appContext = context.getApplicationContext();
        return appContext;
    }

    /** Fetches the image on the executor and hands it to the callback with the request number. */
    void fetch(final URI uri, final int requestId) {
        executor.execute(() -> {
            Bitmap bitmap = fetchCached(uri);
            if (bitmap == null && !networkMonitor.isOffline()) {
                bitmap = download(uri);
            }
            if (bitmap != null) {
                callback.onFetched(uri, bitmap, requestId);
            }
        });
    }

    /** The image from the disk cache, or null. */
    Bitmap fetchCached(URI uri) {
        byte[] data = diskCache.read(uri);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private Bitmap download(URI uri) {
        try (InputStream in = uri.toURL().openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                diskCache.store(uri, data);
            }
            return bitmap;
        } catch (IOException | IllegalArgumentException e) {
            ApptimizeLog.warning(ContextProvider.class.getSimpleName(), String.valueOf(uri), e);
            return null;
        }
    }
}
