/*
 * Collects distinct URIs in the order first seen; getUris returns a copy, so callers cannot change
 * the collected list.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Collects the image URIs found in a set of changes. */
class UriCollector {
    final ImageLoader loader;
    private final List<URI> uris = new ArrayList<>();

    UriCollector(ImageLoader loader) {
        this.loader = loader;
    }

    void clear() {
        uris.clear();
    }

    void add(URI uri) {
        // A linear scan keeps duplicates out; adding a, b and then a again leaves [a, b].
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    List<URI> getUris() {
        return new ArrayList<>(uris);
    }
}
