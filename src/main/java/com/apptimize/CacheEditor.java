package com.apptimize;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** A write transaction on the CacheProvider database: put/remove, then commit, always finish. */
public class CacheEditor {
    private final SQLiteDatabase db;
    private boolean committed;

    CacheEditor(SQLiteDatabase db) {
        this.db = db;
    }

    public void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        db.insertWithOnConflict(CacheProvider.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String key) {
        db.delete(CacheProvider.TABLE, "k = ?", new String[]{key});
    }

    public void commit() {
        db.setTransactionSuccessful();
        db.endTransaction();
        committed = true;
    }

    /** Ends a transaction that was not committed (its changes are dropped). */
    public void finish() {
        if (!committed) {
            db.endTransaction();
        }
    }
}
