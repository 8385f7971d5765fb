/*
 * Reads single values inside a transaction that Database.beginRead began. markSuccessful and then
 * close end that transaction.
 */
package com.apptimize;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A read transaction on the CacheProvider database. */
public class CacheReader {
    private final SQLiteDatabase db;

    CacheReader(SQLiteDatabase db) {
        this.db = db;
    }

    public String get(String key) {
        try (Cursor cursor = db.query(CacheProvider.TABLE, new String[]{"v"}, "k = ?", new String[]{key}, null, null, null)) {
            // An absent key gives null, and try-with-resources closes the cursor either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void markSuccessful() {
        db.setTransactionSuccessful();
    }

    public void close() {
        // Without markSuccessful first, the transaction ends as unsuccessful.
        db.endTransaction();
    }
}
