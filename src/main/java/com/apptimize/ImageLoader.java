/*
 * Finds image URIs in variable changes, fetches them and keeps the results as Drawables keyed by
 * URI. resolveUris runs each registered variable's value through its converter, which adds URIs to
 * a shared UriCollector; fetchUris then skips URIs already cached and hands each other one to the
 * listener or the bitmap fetcher by scheme. Each fetch gets a new request id; arriving bitmaps go
 * through deliverBitmap into the caches, and once no URI of the latest request is pending a
 * CompletionTask is posted and unused disk entries are pruned.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the image resources referenced by variable changes and keeps them as drawables.
 */
public class ImageLoader implements ChangeSetLoader, Ticker
{
    static final String TAG;

    /**
     * Variable keys that get a converter; built once at class load as an unmodifiable view of a
     * RegisteredKeySet.
     */
    private static final Set<String> registeredKeys;
    public static boolean skipLoops = false;

    /**
     * @param value to check
     * @return true if the registry key is a known registry key.
     */
    public static boolean isRegisteredKey(final String value) { return registeredKeys.contains(value); }

    private final ViewLifecycle dispatcher;
    final ContextProvider bitmapFetcher;
    final ImageDiskCache diskCache;
    final AgentConfig provider;
    UriLoadListener listener;
    BoundProxy mainThreadHook;
    BoundProxy backgroundHook;
    SessionRecorder sessionRecorder;

    /**
     * Loaded drawables by URI; fetchUris skips any URI already here, and isCached tests against
     * it.
     */
    Map<URI, Drawable> drawableCache = new HashMap<>();
    /**
     * Reverse lookup from drawable to URI; weak keys let an entry go once its drawable is no
     * longer strongly held, for example after leaving drawableCache.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<>();
    /**
     * URIs of the latest request still waiting for a bitmap; that request completes when this set
     * is empty.
     */
    private Set<URI> pendingUris = new HashSet<>();
    /**
     * Request id saved for each URI handed to the listener, so handleImageResponse can deliver the
     * response under that id.
     */
    private Map<URI, Integer> requestIds = new HashMap<>();
    /**
     * Id of the latest request; fetchUris increments it, and onRequestDone ignores any other id.
     */
    private int requestCounter = 0;
    /**
     * Completion callbacks per request id; fetchUris clears it, so only the latest request's
     * callback is kept.
     */
    Map<Integer, List<Runnable>> callbacksByRequest = new ConcurrentHashMap<>();
    private UriCollector pendingLoader;

    private final Context context;
    /**
     * One converter per registered key, built in the constructor, each writing the URIs it finds
     * into pendingLoader.
     */
    private Map<String, Converter<?, ?>> converters;

    public ImageLoader(final Context context, final ViewLifecycle dispatcher, final ExecutorService executor, final NetworkMonitor detector, final AgentConfig provider)
    {
        boolean skip = skipLoops;
        diskCache = new ImageDiskCache(this);

        this.context = context.getApplicationContext();
        this.dispatcher = dispatcher;
        this.provider = provider;

        // Binds the private methods a and b as hooks proxied through the provider's event router;
        // if a lookup fails the error is logged and any hook not yet assigned stays null.
        try {
            this.mainThreadHook = (new MethodBinder(this)).registerMethod(stringTable[10], ImageLoader.class.getDeclaredMethod("a", String.class)).createProxy(provider.getEventRouter());
            this.backgroundHook = (new MethodBinder(this)).registerMethod(stringTable[9], ImageLoader.class.getDeclaredMethod("b", String.class)).createProxy(provider.getEventRouter());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.errorAlways(TAG, stringTable[11], e);
        }

        this.bitmapFetcher = new ContextProvider(new FetchCallback(this), context, executor, detector, diskCache);
        this.pendingLoader = new UriCollector(this);
    
        converters = new HashMap<>();
        // Every converter shares pendingLoader, so values converted for any key add their URIs to
        // one collection; when skip is set only the first key gets a converter.
        for (String key : registeredKeys) {
            converters.put(key, ConverterFactory.create(pendingLoader));
            if(skip) {
                break;
            }
        }

        if (ApptimizeLog.flag == 0) {
            return;
        }
        skipLoops = !skip;
    }

    // Looked up by name through reflection when the hooks are registered.
    private void a(final String value) {
        // A malformed URI string is logged and otherwise ignored.
        URI uri = null;
        try {
            uri = new URI(value);
        } catch (URISyntaxException e) {
            ApptimizeLog.warningAlways(TAG, stringTable[1], e);
        }
        if (uri != null) {
            diskCache.markUsed(uri);
        }
    }

    // Looked up by name through reflection when the hooks are registered.
    private void b(final String value) {
        // Reports the invocation to the event router, then refetches the single URI; that fetch
        // starts a new request, which drops the callbacks of any request still in flight.
        provider.getEventRouter().onHookInvoked();
        URI uri = null;
        try {
            uri = new URI(value);
        } catch (URISyntaxException e) {
            ApptimizeLog.warningAlways(TAG, stringTable[0], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<>();
            uris.add(uri);
            fetchUris(uris, new RefreshCompletion(this));
        }
    }

    /**
     * Get the Android Resources object for the context provided to the constructor.
     * @return The resources object used for creating bitmaps.
     */
    public Resources getResources()
    {
        return context.getResources();
    }

    /**
     * Registers the listener that is handed URIs of one scheme to load.
     */
    public void setListener(final UriLoadListener listener) {
        this.listener = listener;
    }

    /** The recorder whose views are refreshed when an image asked for elsewhere has loaded. */
    public void setSessionRecorder(final SessionRecorder sessionRecorder) {
        this.sessionRecorder = sessionRecorder;
    }

    @SuppressWarnings("unchecked") // cast is verified
    private static <S, T> void convertValue(final Converter<S, T> converter, final Object objValue) throws JSONException {
        // A value of the converter's source type is converted; any other value, null included,
        // raises a JSONException naming the value.
        if (converter.getSourceType().isInstance(objValue)) {
            S value = converter.getSourceType().cast(objValue);
            converter.toTarget(value);
            if(!skipLoops) {
                return;
            }
        }
        throw new JSONException(stringTable[14] + objValue);
    }

    private synchronized List<URI> resolveUris(final List<Flags> changes) {
        boolean skip = skipLoops;
        // record uris in load changes
        List<ElementRecord> uriRecords = Flags.toRecords(changes);
        // The collector is shared, so it is cleared first and the result holds only this call's
        // URIs; the method is synchronized so concurrent calls cannot mix their URIs.
        this.pendingLoader.clear();
        // A conversion failure stops the loop; it is logged and the URIs gathered before it are
        // still returned.
        try {
            for(ElementRecord record : uriRecords) {
                // Only variable records whose key has a converter contribute URIs; other records
                // are skipped.
                if (record instanceof VariableRecord) {
                    VariableRecord tlr = (VariableRecord) record;
                    if (this.converters.containsKey(tlr.getKey())) {
                        convertValue(this.converters.get(tlr.getKey()), tlr.getValue());
                    }
                }
                if(skip) {
                    break;
                }
            }
        } catch (JSONException e) {
            ApptimizeLog.warningAlways(TAG, stringTable[12], e);
        } catch (BindingException be) {
            ApptimizeLog.warningAlways(TAG, stringTable[13], be);
        }
        return this.pendingLoader.getUris();
    }

    public void loadUris(final List<Flags> changes, final Runnable onComplete) {
        List<URI> uris = resolveUris(changes);

        // With nothing to load, onComplete runs on the calling thread at once and, while skipLoops
        // is false, no request is started.
        if (uris.isEmpty()) {
            onComplete.run();
            if(!skipLoops) {
                return;
            }
        }
        
        fetchUris(uris, onComplete);
    }

    private synchronized void fetchUris(final List<URI> uris, final Runnable onComplete)
    {
        boolean skip = skipLoops;
        // A new request id supersedes the last request: its pending URIs and callbacks are
        // dropped, so late bitmaps for it no longer complete anything.
        requestCounter++;
        pendingUris.clear();
        callbacksByRequest.clear();

        // check drawable cache first
        for (URI uri : uris) {
            // A URI already in drawableCache is neither marked pending nor fetched.
            if (drawableCache.containsKey(uri) && !skip) {
                continue;
            }

            ApptimizeLog.debugAlways(TAG, stringTable[6] + uri);
            pendingUris.add(uri);
            String scheme = uri.getScheme();
            dispatch: {
                // URIs of this scheme go to the listener, with the request id saved for
                // handleImageResponse; with no listener set the URI is removed from pending so it
                // cannot hold the request open.
                if (scheme.equals(stringTable[5])) {
                    if(listener == null) {
                        pendingUris.remove(uri);
                        break dispatch;
                    }
                    this.requestIds.put(uri, requestCounter);
                    listener.onUriRequested(uri);
                    if(!skip){
                        break dispatch;
                    }
                }
                // These two schemes are fetched as bitmaps, tagged with the current request id.
                if (scheme.equals(stringTable[3]) || scheme.equals(stringTable[8])) {
                    bitmapFetcher.fetch(uri, requestCounter);
                    if(!skip) {
                        break dispatch;
                    }
                }

                // This scheme is not fetched and does not hold the request open.
                if (scheme.equals(stringTable[7])) {
                    pendingUris.remove(uri);
                    if(!skip) {
                        break dispatch;
                    }
                }

                ApptimizeLog.warning(TAG, stringTable[4] + uri);
            }
            if (skip) {
                break;
            }
        }
        
        // Trace: with URI A already cached and B to fetch, the counter goes from 4 to 5, only B
        // becomes pending, and the onRequestDone(5) below waits; when deliverBitmap(B, bitmap, 5)
        // runs, pendingUris empties and completion is posted.
        callbacksByRequest.put(requestCounter, new ArrayList<Runnable>());
        callbacksByRequest.get(requestCounter).add(onComplete);
        // Called even when there are no URIs to retrieve
        onRequestDone(requestCounter);
    }

    private synchronized void onRequestDone(int requestCounter)
    {
        // A completion for an older request, whose id no longer matches, is ignored.
        if (requestCounter != this.requestCounter) {
            return;
        }

        // Completion is posted through the dispatcher rather than run here, and only once nothing
        // of this request is pending; unused disk cache entries are then pruned.
        if (pendingUris.isEmpty()) {
            dispatcher.post(new CompletionTask(this, requestCounter));
            diskCache.pruneUnused();
        }
    }

    private synchronized void cacheBitmap(final URI uri, final Bitmap bitmap) {
        // Wraps the bitmap with the application's resources and records it in both maps; removing
        // the URI from pendingUris is what lets the request finish.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        diskCache.markUsed(uri);
        drawableCache.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }

    /**
     * Entry point for an arrived bitmap: caches it, then checks whether request requestCounter is
     * now complete.
     */
    final synchronized void deliverBitmap(URI uri, Bitmap b, int requestCounter) {
        ApptimizeLog.infoAlways(TAG, stringTable[2] + uri);
        cacheBitmap(uri, b);
        onRequestDone(requestCounter);
    }

    private byte[] decodeDataUri(final String uri) throws IOException {
        // only the specific encoding format that we use is supported
        if (!uri.startsWith(stringTable[17])) {
            // Any other URI is rejected with an IOException, which handleImageResponse logs.
            throw new IOException(stringTable[16] + uri);
        }
        return Base64Encoder.decode(uri.substring(stringTable[15].length()));
    }

    public void handleImageResponse(final JSONObject json) {
        try {
            // The data field is decoded to bytes and a bitmap, and the bytes are stored on disk
            // under the URI before checking whether it was requested.
            String rawUrl = json.getString(stringTable[23]);
            byte[] data = decodeDataUri(rawUrl);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            URI uri = new URI(json.getString(stringTable[22]));
            diskCache.store(uri, data);
            // Only a URI handed to the listener has a request id; others are logged and kept only
            // in the disk cache.
            if (requestIds.containsKey(uri)) {
                deliverBitmap(uri, bitmap, requestIds.get(uri));
                if (!skipLoops) {
                    return;
                }
            }
            ApptimizeLog.infoAlways(TAG, stringTable[19] + uri);
        } catch (JSONException e) {
            ApptimizeLog.error(TAG, stringTable[21], e);
        } catch (IOException e) {
            ApptimizeLog.error(TAG, stringTable[24], e);
        } catch (URISyntaxException e) {
            ApptimizeLog.error(TAG, stringTable[20], e);
        }
    }

    @Override
    public void load(final ChangeSet changes, final Runnable onComplete) {
        // download bitmaps for the variable changes
        loadUris(changes.getChanges(), onComplete);
    }

    @Override
    public void loadFromCache(final ChangeSet changes, final Runnable onComplete) {
        boolean skip = skipLoops;
        // handle bitmap loading ourselves from local cache

        List<URI> uris = resolveUris(changes.getChanges());

        // Unlike load, this reads bitmaps synchronously from the fetcher's cache, starts no
        // request and runs onComplete on the calling thread; a URI with no cached bitmap is logged
        // and skipped while skip is false.
        for (URI uri : uris) {
            Bitmap bitmap = bitmapFetcher.fetchCached(uri);
            if (bitmap == null) {
                ApptimizeLog.warning(TAG, String.format(stringTable[18], uri));
                if(!skip) {
                    continue;
                }
            }
            cacheBitmap(uri, bitmap);
            if(skip) {
                break;
            }
        }
        onComplete.run();
    }

    /**
     * Creates a translator of URIs into Drawables.
     * @return The delegate that can be used to translate URIs.
     */
    public DrawableRegistry createDelegate() {
        return new DrawableUriResolver(this);
    }

    /**
     * Check whether a set of variable changes are fully loaded or not.
     * @param changes The changes to check
     * @return True if all items for the provided changes are known to be cached and available locally
     */
    public synchronized boolean isCached(final List<Flags> changes) {
        boolean skip = skipLoops;
        // False at the first URI without a drawable; an empty change list yields true. resolveUris
        // also clears and refills the shared collector.
        for (URI uri : resolveUris(changes)) {
            if (!drawableCache.containsKey(uri)) {
                return false;
            }
            if(skip) {
                break;
            }
        }
        return true;
    }
 
    /**
     * The Ticker methods do nothing here, and now always reports 0.
     */
    @Override
    public void start() {}

    @Override
    public void stop() {}

    @Override
    public void reset() {}

    @Override
    public long now() {
        return 0L;
    }

    private static final String[] stringTable;

    // XOR-decodes the string table
    static {
        String[] encoded = {
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int offset = 0;
            // a one-character string is transformed before the length check
            boolean transform = length == 1;
            // Each character is XORed once with the key for its position modulo 5.
            while (true) {
                if (transform) {
                    int key;
                    switch (offset % 5) {
                        case 0:
                            key = 111;
                            break;
                        case 1:
                            key = 112;
                            break;
                        case 2:
                            key = 1;
                            break;
                        case 3:
                            key = 47;
                            break;
                        default:
                            key = 4;
                            break;
                    }
                    chars[offset] = (char) (chars[offset] ^ key);
                    offset++;
                }
                if (length <= offset) {
                    break;
                }
                transform = true;
            }
            decoded[index] = new String(chars).intern();
        }
        stringTable = decoded;
        // TAG and registeredKeys are set after the table is decoded, in this order during class
        // loading.
        TAG = ImageLoader.class.getSimpleName();
        registeredKeys = Collections.unmodifiableSet(new RegisteredKeySet());
    }
}
