/*
 * Creates the SQLite database named scandium at schema version 1, with a single kv table of string
 * keys and text values and a unique index on key. Any version change throws instead of migrating.
 */
package com.belritra.scandium.services.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueDbHelper extends SQLiteOpenHelper {

    public KeyValueDbHelper(Context context) {
        super(context, "scandium", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS kv (key VARCHAR(100), value TEXT);");
        // The unique index rejects a second row with the same key, so writers must delete the old
        // row first.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS kv_key_unique ON kv (key);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new RuntimeException("No upgrade provided");
    }
}
