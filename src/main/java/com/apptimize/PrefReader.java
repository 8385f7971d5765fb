/*
 * Reads one boolean preference through ConfigRegistry's SharedPreferences and stores it as a
 * Boolean in the shared AtomicReference, so the caller can read the value once run() has finished.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PrefReader implements Runnable {

    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;
    final ConfigRegistry owner;

    PrefReader(ConfigRegistry owner, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.owner = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    public void run() {
        // Disk reads are allowed only for this read on the current thread; the finally block
        // restores the previous policy even if the read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences prefs = owner.getPreferences(appContext);
            value.set(Boolean.valueOf(prefs.getBoolean(key, defValue)));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
