package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PrefReader implements Runnable {

    final AtomicReference val$value;
    final Context val$appContext;
    final String val$key;
    final boolean val$defValue;
    final ConfigRegistry owner;

    PrefReader(ConfigRegistry owner, AtomicReference atomicreference, Context context, String key, boolean flag) {
        this.owner = owner;
        val$value = atomicreference;
        val$appContext = context;
        val$key = key;
        val$defValue = flag;
    }

    public void run() {
        android.os.StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences prefs = owner.getPreferences(val$appContext);
            boolean value = prefs.getBoolean(val$key, val$defValue);
            val$value.set(Boolean.valueOf(value));
        } finally {
            android.os.StrictMode.setThreadPolicy(policy);
        }
    }
}
