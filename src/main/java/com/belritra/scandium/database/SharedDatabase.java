package com.belritra.scandium.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database shared by nested and concurrent users: each openDatabase() must be paired with a
 * closeDatabase(), and the database is closed when the last user closes it. A user may open it
 * again while it holds it open (e.g. a put that calls remove).
 */
public class SharedDatabase {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount = 0;

    /**
     * The context is the one the helper was made with; the helper decides which database is
     * opened.
     */
    public SharedDatabase(Context context, SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0) {
            database = helper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        openCount--;
        if (openCount == 0) {
            database.close();
            database = null;
        }
    }
}
