/*
 * Keeps registered settings, each pairing a resolver from stored string to value with a field
 * holding that value, and copies them between the fields and a key-value cache database. loadAll
 * reads every key in one read transaction and assigns values after it closes; saveAll snapshots
 * values as strings under the Ticker lock, then puts or removes keys in one write transaction and
 * resets the ticker. stop() makes later loads and saves return at once, and an enabled settings
 * flag in the config suppresses saving, key removal and scheduled saves.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {

    private final String logTag = SettingsStore.class.getSimpleName();

    private final CacheProvider storage;
    /**
     * Entries keep registration order and duplicates are not rejected; if two entries share a key,
     * saveAll keeps the later entry's value in its map.
     */
    private List<SettingEntry<?>> entries = new ArrayList<SettingEntry<?>>();
    private final Ticker lock;

    private boolean stopped = false;
    private AgentConfig config;
    private final DelayedRunner scheduler;

    public SettingsStore(Ticker lock, CacheProvider storage, AgentConfig config) {
        this.lock = lock;
        this.storage = storage;
        this.config = config;
        // The delayed runner is built once around a SettingsSaveTask that holds this store, and
        // scheduleSave triggers it.
        this.scheduler = config.delayedRunners().create(new SettingsSaveTask(this));
    }

    public <T> void register(ValueResolver<T> resolver, FieldBase<T> field) {
        SettingEntry<T> entry = new SettingEntry<T>();
        entry.resolver = resolver;
        entry.field = field;
        entries.add(entry);
    }

    public void loadAll() {
        int flag = ExecutionFlags.mode;
        if (stopped) return;
        Map<String, String> map = new HashMap<String, String>();

        // allowThreadDiskWrites permits disk reads and writes on this thread and returns the
        // previous policy, which the outer finally restores even if reading throws.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            final CacheReader reader = storage.database().beginRead();
            try {
                for (SettingEntry<?> entry : entries) {
                    String value = reader.get(entry.field.getKey());
                    map.put(entry.field.getKey(), value);
                    if (flag != 0) {
                        break;
                    }
                }
                // Reached only when every get succeeded; the reader is closed either way.
                reader.markSuccessful();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Values are resolved after the reader is closed, so resolver work runs outside the
        // transaction and the relaxed policy. With ExecutionFlags.mode nonzero, both loops stop
        // after the first entry.
        for (SettingEntry<?> entry : entries) {
            applyValue(map.get(entry.field.getKey()), entry);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * A null raw string sets the field to null; a JSON or number parse failure is logged and
     * leaves the field untouched, because setValue is skipped.
     */
    private <T> void applyValue(String raw, SettingEntry<T> entry) {
        try {
            T value = null;
            if (raw != null) {
                value = entry.resolver.resolve(raw);
            }
            entry.field.setValue(value);
        } catch (JSONException e) {
            ApptimizeLog.warning(logTag, strings[2] + entry.field.getKey(), e);
        } catch (NumberFormatException e) {
            ApptimizeLog.warning(logTag, strings[1] + entry.field.getKey(), e);
        }
    }

    final void saveAll() {
        int flag = ExecutionFlags.mode;
        if (stopped) return;

        if (config.getSettings().isEnabled()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Fields are read under the lock, but the database write below happens after the lock is
        // released.
        synchronized (lock) {
            for (SettingEntry<?> entry : entries) {
                boolean cleared = entry.field.isCleared();
                if (cleared) {
                    // A cleared field maps to null, which the write loop turns into a removal.
                    map.put(entry.field.getKey(), null);
                }
                if (!cleared || flag != 0) {
                    try {
                        Object value = entry.field.getValue();
                        if (value == null) {
                            map.put(entry.field.getKey(), null);
                            if (flag != 0) {
                                map.put(entry.field.getKey(), value.toString());
                            }
                        } else {
                            map.put(entry.field.getKey(), value.toString());
                        }
                    } catch (JSONException e) {
                        // The key stays out of the map, so its stored value is left as it was.
                        ApptimizeLog.warning(logTag, strings[0] + entry.field.getKey(), e);
                        config.getErrorReporter().report(ErrorCode.SETTING_STORE_FAILED, new SettingErrorDetails(this, entry, e));
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
        }

        // Example: a non-cleared field a holding 1 and a cleared field b give the map {a: "1", b:
        // null}, so a is put and b is removed.
        CacheEditor editor = storage.database().beginWrite();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    editor.put(entry.getKey(), entry.getValue());
                }
                if (entry.getValue() == null || flag != 0) {
                    editor.remove(entry.getKey());
                }
                if (flag != 0) {
                    break;
                }
            }
            // lock.reset runs only after a successful commit; finish runs in every case.
            editor.commit();
            lock.reset();
        } finally {
            editor.finish();
        }
    }

    /**
     * Removes the setting with the given key from persistent storage. Does not affect settings currently loaded in RAM.
     */
    public void removeKey(String key) {
        if (!config.getSettings().isEnabled()) {
            CacheEditor editor = storage.database().beginWrite();
            try {
                editor.remove(key);
                editor.commit();
            } finally {
                editor.finish();
            }
        }
    }

    public void scheduleSave(long millisecondsFromNow) {
        if (!config.getSettings().isEnabled()) {
            scheduler.scheduleWithin(millisecondsFromNow);
        }
    }

    public void scheduleSaveDefault() {
        // The default delay is 2000 ms, two seconds.
        scheduleSave(2000L);
    }

    public void stop() {
        stopped = true;
    }

    private static final String[] strings = decode(new String[]{"", "", ""});
    public static ValueResolver<JSONObject> objectValues = new JsonParser();
    public static ValueResolver<JSONArray> arrayValues = new JsonArrayParser();
    public static ValueResolver<Long> longValues = new LongParser();

    // Each string is XOR-ed with a repeating five-value key.
    private static String[] decode(String[] encoded) {
        char[] key = {65, 83, 93, 16, 51};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }
}
