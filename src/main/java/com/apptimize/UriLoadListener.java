package com.apptimize;

import java.net.URI;

/** Asked to load an image URI; answers through ImageLoader.handleImageResponse. */
public interface UriLoadListener {
    void onUriRequested(URI uri);
}
