/*
 * Resolves the file through StorageUtils, loads its bytes as UTF-8 text paired with the file's
 * last-modified time into the shared AtomicReference, and then removes the file. In read-write
 * mode it creates an empty file in its place. An IOException is logged as a warning and ends the
 * task.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Takes a marker file: reads what a previous run left (into `entry`) and deletes it;
 * in read-write mode leaves a fresh marker for the next start.
 */
final class FileOpenTask implements Runnable {
    private final Context context;
    private final String filename;
    private final AtomicReference<CachedEntry> entry;
    private final boolean readWrite;

    FileOpenTask(Context context, String filename, AtomicReference<CachedEntry> entry, boolean readWrite) {
        this.context = context;
        this.filename = filename;
        this.entry = entry;
        this.readWrite = readWrite;
    }

    @Override
    public void run() {
        File file = StorageUtils.resolveFile(context, filename);
        try {
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    // entry is set only when the file exists; otherwise it keeps whatever it
                    // already held.
                    entry.set(new CachedEntry(new Date(file.lastModified()), new String(CryptoUtils.readStream(in), StandardCharsets.UTF_8)));
                }
                // Deletion happens after try-with-resources has closed the stream, and delete's
                // result is not checked.
                file.delete();
            }
            if (readWrite) {
                // The new marker is empty. createNewFile returns false without throwing when a
                // file of that name already exists.
                file.createNewFile();
            }
        } catch (IOException e) {
            ApptimizeLog.warning(StorageUtils.class.getSimpleName(), filename, e);
        }
    }
}
