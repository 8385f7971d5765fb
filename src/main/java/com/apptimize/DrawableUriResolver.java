/*
 * Gives each drawable a stable generated URI and lets the drawable be found again by that URI,
 * using two maps held by an ImageLoader: uriByDrawable assigns the URIs and drawableCache stores
 * drawables under them. Every map access here synchronizes on that ImageLoader instance. Resource
 * lookup is passed straight through to the ImageLoader.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

class DrawableUriResolver implements DrawableRegistry
{
    /**
     * Owns both maps and also serves as the lock object.
     */
    final ImageLoader imageLoader;

    DrawableUriResolver(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
    }

    private static final String[] messages = {decode(""), decode("")};

    @Override
    public URI getUri(Drawable drawable) throws URISyntaxException
    {

        synchronized (imageLoader)
        {

            // A drawable already mapped gets back its earlier URI, so repeated calls for the same
            // drawable return the same URI.
            if (this.imageLoader.uriByDrawable.containsKey(drawable))
            {
                return this.imageLoader.uriByDrawable.get(drawable);
            }

            // The current map size becomes the scheme-specific part: with three drawables already
            // mapped, the fourth gets "3", so numbering starts at 0 and stays unique as long as
            // entries are only ever added to uriByDrawable.
            int index = this.imageLoader.uriByDrawable.size();
            URI result = new URI(messages[1], Integer.toString(index), null);

            this.imageLoader.uriByDrawable.put(drawable, result);

            return result;
        }
    }

    @Override
    public void cacheDrawable(Drawable drawable)
    {
        synchronized (imageLoader)
        {
            try
            {
                // getUri takes the same monitor again, which Java monitors allow, so assigning the
                // URI and caching the drawable happen under one lock hold.
                imageLoader.drawableCache.put(getUri(drawable), drawable);
            }
            catch (URISyntaxException e)
            {
                ApptimizeLog.error(ImageLoader.TAG, messages[0]);
                // cacheDrawable declares no checked exception, so the URISyntaxException is logged
                // and rethrown wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Drawable getDrawable(URI uri)
    {
        synchronized (imageLoader)
        {
            return imageLoader.drawableCache.get(uri);
        }
    }

    @Override
    public Resources getResources()
    {
        // Not synchronized, because it touches neither map.
        return imageLoader.getResources();
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
