/*
 * Gives subclasses locked access to the shared AppDatabase; each openDatabase() call must be
 * matched by a closeDatabase() call on the same thread.
 */
package com.belritra.scandium.backend.base;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseService {
    private final AppDatabase database;

    public DatabaseService(AppDatabase database) {
        this.database = database;
    }

    protected SQLiteDatabase openDatabase(){
        this.database.open();
        return this.database.getDatabase();
    }

    protected void closeDatabase(){
        this.database.close();
    }
}
