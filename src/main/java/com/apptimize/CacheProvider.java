/*
 * Hands out Database objects over one process-wide SQLiteOpenHelper. Each read or write begins a
 * transaction on the writable database and wraps it in a CacheReader or CacheEditor, which the
 * caller must end. The table holds text key/value rows with the key as primary key.
 */
package com.apptimize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The key-value database on the device that SettingsStore saves into (one SQLite file shared by all providers). */
public class CacheProvider {
    static final String TABLE = "entries";
    /**
     * Static and shared by every provider, guarded by the class lock in database().
     */
    private static Helper helper;
    private final Context context;
    private final AgentConfig config;

    public CacheProvider(Context context, AgentConfig config) {
        // Kept as the application context, so providers of the same app compare equal at the check
        // in database() and reuse the helper.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public Database database() {
        synchronized (CacheProvider.class) {
            // A reference comparison: the helper is rebuilt only for a different context object.
            if (helper == null || helper.context != context) helper = new Helper(context);
        }
        // A new Database on each call, but every one wraps the same helper.
        return new Database(helper, config.getDiskExecutor());
    }

    public Database getDispatcher() {
        return database();
    }

    public static final class Database {
        private final Helper helper;
        private final AgentConfig.Worker disk;

        Database(Helper helper, AgentConfig.Worker disk) {
            this.helper = helper;
            this.disk = disk;
        }

        /** Opens the database file now, on the disk thread, so later reads do not wait for it. */
        public void start() {
            disk.execute(helper::getWritableDatabase);
        }

        public CacheReader beginRead() {
            // Reads also open the writable database and begin a transaction, so a CacheReader must
            // be closed to end it.
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            return new CacheReader(db);
        }

        public CacheEditor beginWrite() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            return new CacheEditor(db);
        }
    }

    static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, CacheProvider.class.getSimpleName() + ".db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // k is the primary key, so CacheEditor's CONFLICT_REPLACE insert replaces the row
            // already stored under that key.
            db.execSQL("CREATE TABLE " + TABLE + " (k TEXT PRIMARY KEY, v TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
