package com.drarino.appkit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

class EmLocalStorage {

    enum EmKeyValueKey {
        DRARINO_GENERATED_DEVICE_ID("drarino_generated_device_id_guid"),
        CACHED_PLACET_STREAM("drarino_plaset_stream_cache"),
        CACHED_KCONF_STREAM("drarino_kconf_stream_cache"),
        ;

        private String _key;
        EmKeyValueKey(String key) {
            _key = key;
        }

        String getKey() {
            return _key;
        }
    }

    private DrarinoDbHelper _dbHelper;

    /**
     * If the helper cannot be built, values go to a static in-memory map. The map is created once
     * and shared by later instances in the process.
     */
    EmLocalStorage(Context ctx) {
        try {
            _dbHelper = new DrarinoDbHelper(ctx);
        } catch (Exception ex) {
            // if the database is unavailable, use an in-memory map as a fallback (doesn't persist across app sessions)
            if (_fallbackMap == null) {
                _fallbackMap = new HashMap<EmKeyValueKey, String>();
            }
        }
    }

    private static Map<EmKeyValueKey, String> _fallbackMap;

    /**
     * Returns null when the key has no stored value.
     */
    String getValue(EmKeyValueKey key) {
        String value;
        if (_dbHelper == null) {
            value = _fallbackMap.get(key);
        } else {
            // Gets the data repository in read mode
            SQLiteDatabase db = _dbHelper.getReadableDatabase();
            // The key is bound as a parameter, and only the first row is read.
            String sql = "SELECT value FROM drarino_data WHERE key = ?";
            Cursor c = db.rawQuery(sql, new String[]{key.getKey()});
            value = null;
            try {
                if (c.moveToFirst()) {
                    value = c.getString(0);
                }
            } finally {
                c.close();
            }
            EmService.log("Local storage " + key + " - " + value);
        }
        return value;
    }

    void setValue(EmKeyValueKey key, String value) {
        if (_dbHelper == null) {
            _fallbackMap.put(key, value);
        } else {
            // Gets the data repository in write mode
            SQLiteDatabase db = _dbHelper.getWritableDatabase();
            // INSERT OR REPLACE relies on key being the PRIMARY KEY, so each key keeps a single
            // row.
            String sql = "INSERT OR REPLACE INTO drarino_data(key, value) VALUES(?, ?)";
            db.execSQL(sql, new String[]{key.getKey(), value});
        }
    }

    /**
     * This class wraps a simple sqlite db for local storage
     */
    public static class DrarinoDbHelper extends SQLiteOpenHelper {

        // If you change the database schema, you must increment the database version.
        public static final int DATABASE_VERSION = 2;
        public static final String DATABASE_NAME = "Drarino.db";

        private static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE drarino_data (key TEXT PRIMARY KEY, value TEXT)";

        public DrarinoDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * Only databases older than version 2 are pruned. The device ID row always survives.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // implementation just deletes local cached content on upgrade
            if (oldVersion < 2) {
                // delete all keys except generated device id which is not re-generable once deleted
                db.execSQL("DELETE FROM drarino_data WHERE key != ?", new String[]{EmKeyValueKey.DRARINO_GENERATED_DEVICE_ID.getKey()});
            }
        }

        /**
         * Reuses onUpgrade instead of the default downgrade behaviour. Since oldVersion is then
         * above 2, no rows are deleted.
         */
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

}
