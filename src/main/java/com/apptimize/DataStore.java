/*
 * Keeps an insertion-ordered, deduplicated set of string-keyed maps that is persisted through a
 * SettingsStore and synced through a RemoteMethod. The Adler32 checksum from now() identifies the
 * current contents. reset sends that checksum, and addEntry forwards each new entry with it.
 * setEntries replaces the whole set from a JSON array, and toJsonArray does the reverse.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStore implements Ticker
{
    private AgentConfig config;
    /**
     * Equal maps collapse into one element, and insertion order fixes the checksum order.
     */
    private LinkedHashSet<Map<String, Object>> entries = new LinkedHashSet<>();
    private static final String logTag = DataStore.class.getSimpleName();
    private static final String[] strings;

    static {
        // The strings are stored XOR-encoded with a five-value repeating key.
        String[] values = {"", "", "", ""};
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 118;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    private SettingsStore dispatcher;
    private RemoteMethod serverSync;

    public DataStore(final CacheProvider dataPersister, final AgentConfig config) {
        dispatcher = new SettingsStore(this, dataPersister, config);
        this.config = config;
        // Handler for array values stored by the SettingsStore.
        dispatcher.register(SettingsStore.arrayValues, new EntriesHandler(this));
        try {
            // addEntry is private, so it is bound by reflection under a remote method name.
            serverSync = new RemoteMethodBuilder(this).bind(strings[2], DataStore.class.getDeclaredMethod("addEntry", Map.class)).build(config.getWorkerThread());
        } catch (NoSuchMethodException nme) {
            ApptimizeLog.errorAlways(logTag, strings[1], nme);
        }
        synchronized (this) {
            start();
        }
    }

    private synchronized void setEntries(JSONArray newEntries) throws JSONException {
        // Built in full before the swap, so a partly parsed array never becomes visible.
        LinkedHashSet<Map<String, Object>> entriesCopy = new LinkedHashSet<>();
        for (int i = 0; i < newEntries.length(); i++) {
            // Keys that are not strings are dropped.
            entriesCopy.add(Utils.copyEntriesOfType(JsonUtils.toMap(newEntries.getJSONObject(i)), String.class));
            if (Constants.flowFlag != 0) break;
        }
        entries = entriesCopy;
    }

    /**
     * Returns the Adler32 checksum of the current entries.
     */
    @Override
    public synchronized long now() {
        Adler32 checksum = new Adler32();
        // Each entry's checksum is folded in set order, so the same maps in another order give a
        // different value.
        for (Map<String, Object> entry : entries) {
            CryptoUtils.updateWithLong(checksum, CryptoUtils.checksum(entry));
            if (Constants.flowFlag != 0) break;
        }
        return checksum.getValue();
    }

    @Override
    public void stop() {
        // Both stop and reset must run on the executor's thread.
        config.getExecutor().assertOnThread();
        dispatcher.scheduleSaveDefault();
    }

    @Override
    public void reset() {
        config.getExecutor().assertOnThread();
        serverSync.sync(now());
    }

    @Override
    public synchronized void start() {
        dispatcher.loadAll();
    }

    final synchronized JSONArray toJsonArray() {
        JSONArray newEntries = new JSONArray();
        for (Map<String, Object> row : entries) {
            newEntries.put(new JSONObject(row));
            if (Constants.flowFlag != 0) break;
        }
        return newEntries;
    }

    public synchronized void load(final JSONObject data) {
        try {
            addEntry(JsonUtils.toMap(data));
        } catch (JSONException e) {
            // Malformed input is logged and reported rather than thrown.
            ApptimizeLog.warning(logTag, strings[0]);
            config.getErrorReporter().report(ErrorCode.JSON_READ_FAILED);
        }
    }

    /**
     * Adds an entry and forwards it when it was not present yet.
     */
    private synchronized void addEntry(Map<Object, Object> measurement) {
        // add returns false for an equal map already present, so duplicates are not forwarded; the
        // original map, with any non-string keys, is what gets sent.
        if (this.entries.add(Utils.copyEntriesOfType(measurement, String.class))) {
            serverSync.call(strings[3], now(), new Object[]{ measurement });
        }
    }

    /**
     * Returns a copy of the entries.
     */
    public synchronized List<Map<String, Object>> getEntries() {
        // Only the list is new; the maps inside are the stored instances.
        return new ArrayList<>(entries);
    }

    static void callSetEntries(DataStore store, JSONArray array) throws JSONException {
        store.setEntries(array);
    }
}
