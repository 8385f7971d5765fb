package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/** Gives drawables URIs and finds them again by URI. */
public interface DrawableRegistry {
    URI getUri(Drawable drawable) throws URISyntaxException;

    void cacheDrawable(Drawable drawable);

    Drawable getDrawable(URI uri);

    Resources getResources();
}
