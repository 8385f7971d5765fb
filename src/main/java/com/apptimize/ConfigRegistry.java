/*
 * Gives one process-wide access point to the SDK's private SharedPreferences, loading them lazily
 * from the application context. Reads relax StrictMode's disk-read rule for the call, and writes
 * go through the synchronized update method, which applies one editor per callback.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's shared preferences, one instance per process. */
public final class ConfigRegistry {
    private static final ConfigRegistry instance = new ConfigRegistry();
    private SharedPreferences preferences;

    public interface Callback {
        void apply(SharedPreferences prefs, SharedPreferences.Editor editor);
    }

    public static ConfigRegistry getInstance() {
        return instance;
    }

    public synchronized SharedPreferences getPreferences(Context context) {
        // The first call loads the preferences, and later calls reuse them, with synchronized
        // keeping two threads from loading at once.
        if (preferences == null) {
            // The application context is used so that an Activity passed in is not kept, and the
            // file is named after this class.
            preferences = context.getApplicationContext().getSharedPreferences(ConfigRegistry.class.getName(), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public void initialize(Context context) {
        // allowThreadDiskReads returns the previous policy, which finally restores even if loading
        // throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            getPreferences(context);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public String getString(Context context, String key, String defValue) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            return getPreferences(context).getString(key, defValue);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public void putString(Context context, String key, String value) {
        update(context, (prefs, editor) -> editor.putString(key, value));
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        AtomicReference<Object> value = new AtomicReference<>();
        // Relies on PrefReader storing a Boolean in value, which is unboxed here.
        new PrefReader(this, value, context, key, defValue).run();
        return (Boolean) value.get();
    }

    public void putBoolean(Context context, String key, boolean value) {
        update(context, (prefs, editor) -> editor.putBoolean(key, value));
    }

    /**
     * Synchronized with getPreferences, so callbacks never run at the same time, and apply()
     * commits in memory at once while writing to disk in the background.
     */
    public synchronized void update(Context context, Callback callback) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        callback.apply(prefs, editor);
        editor.apply();
    }
}
