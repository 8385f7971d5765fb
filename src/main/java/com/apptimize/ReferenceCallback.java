package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the id stored under the key, making and storing a new one when there is none, into the reference. */
final class ReferenceCallback implements ConfigRegistry.Callback {
    final AtomicReference<String> reference;
    final String key;

    ReferenceCallback(AtomicReference<String> reference, String key) {
        this.reference = reference;
        this.key = key;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(key, id);
        }
        reference.set(id);
    }
}
