package com.apptimize;

import android.content.SharedPreferences;

/** Stores a value under its key when ConfigRegistry updates the preferences. */
final class PendingString implements ConfigRegistry.Callback {
    final String key;
    final String value;

    PendingString(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
