/*
 * Stores image bytes as files named after their URI in an images folder of the app cache, and
 * records which names were stored or marked used so pruneUnused can delete every other file. All
 * methods lock the instance, so writes, reads and pruning never interleave.
 */
package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/** Image bytes by URI in the app's cache directory; files not used since the last prune are deleted. */
class ImageDiskCache {
    static final String DIR = "images";
    final ImageLoader loader;
    private final Set<String> used = new HashSet<>();

    ImageDiskCache(ImageLoader loader) {
        this.loader = loader;
    }

    private File dir() {
        // mkdirs runs on each access, so the folder is recreated if it was removed.
        File dir = new File(loader.provider.getContext().getCacheDir(), DIR);
        dir.mkdirs();
        return dir;
    }

    private static String nameOf(URI uri) {
        // The name is the hex string hash plus the string length, e.g. a 30-character URI whose
        // hash is 255 gives ff-30; two URIs with the same hash and length share one file.
        return Integer.toHexString(uri.toString().hashCode()) + '-' + uri.toString().length();
    }

    synchronized void markUsed(URI uri) {
        used.add(nameOf(uri));
    }

    synchronized void store(URI uri, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(new File(dir(), nameOf(uri)))) {
            out.write(data);
            // A URI is marked used only after its bytes are written.
            used.add(nameOf(uri));
        } catch (IOException e) {
            ApptimizeLog.warning(ImageLoader.TAG, String.valueOf(uri), e);
        }
    }

    /** The stored bytes, or null. */
    synchronized byte[] read(URI uri) {
        File file = new File(dir(), nameOf(uri));
        if (!file.isFile()) {
            return null;
        }
        // The array is sized from the file length; a stream that ends early gives null, not
        // partial bytes.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    return null;
                }
                n += r;
            }
            return data;
        } catch (IOException e) {
            ApptimizeLog.warning(ImageLoader.TAG, String.valueOf(uri), e);
            return null;
        }
    }

    synchronized void pruneUnused() {
        File[] files = dir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!used.contains(files[i].getName())) {
                files[i].delete();
            }
        }
    }
}
