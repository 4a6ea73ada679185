/*
 * Owns the app's SQLite database file "app-data" at schema version 6 and serializes access to it.
 * The nested helper creates the tasksv2, versions and config tables on first use and walks older
 * schemas forward in onUpgrade. Callers pair open() and close(), and a single static lock held
 * between them lets only one thread use the database at a time.
 */
package com.belritra.scandium.backend.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class AppDatabase {

    /**
     * Static, so it is shared by every AppDatabase instance. It is reentrant, so a thread that
     * opens twice must close twice, and unlock() from a thread that does not hold it throws
     * IllegalMonitorStateException.
     */
    private static final java.util.concurrent.locks.Lock lock = new ReentrantLock();

    private SQLiteDatabase database;

    private final Context context;
    private final DatabaseHelper helper;

    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Raising the version from 6 makes SQLiteOpenHelper call onUpgrade with the stored
            // version on the next open.
            super(context, "app-data", null, 6);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs get the current schema directly, so onUpgrade never runs for them.
            createTasksTable(db);
            createVersionsTable(db);

            db.execSQL("CREATE TABLE IF NOT EXISTS config (key VARCHAR(100) PRIMARY KEY, value TEXT);");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS key_unique ON config (key);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step is guarded by oldVersion alone, so a database at version 1 runs every step
            // in order up to 6.
            if (oldVersion < 2) {
                db.execSQL(String.format(
                        Locale.US,
                        "ALTER TABLE %s ADD COLUMN 'order' INTEGER;",
                        "tasks"
                ));
            }
            if (oldVersion < 3) {
                db.execSQL(String.format(
                        Locale.US,
                        "ALTER TABLE %s ADD COLUMN %s VARCHAR(250);",
                        "tasks",
                        "description"
                ));
                db.execSQL(String.format(
                        Locale.US,
                        "ALTER TABLE %s ADD COLUMN %s VARCHAR(250);",
                        "tasks",
                        "icon_path"
                ));
            }
            // Databases older than 4 get tasksv2 in its current form, setup_code included, and the
            // old tasks table is dropped. The else-if then skips the version 5 step, which would
            // otherwise add setup_code a second time and fail.
            if (oldVersion < 4) {
                createTasksTable(db);

                db.execSQL(String.format(
                        Locale.US,
                        "DROP TABLE %s",
                        "tasks"
                ));
            } else if (oldVersion < 5) {
                db.execSQL(String.format(
                        Locale.US,
                        "ALTER TABLE %s ADD COLUMN %s TEXT;",
                        "tasksv2",
                        "setup_code"
                ));
            }
            // CREATE TABLE IF NOT EXISTS makes this step harmless if the versions table already
            // exists.
            if (oldVersion < 6) {
                createVersionsTable(db);
            }
        }
    }

    // Creates the 'tasksv2' table and its id index
    private void createTasksTable(SQLiteDatabase db) {
        // 'order' is quoted because ORDER is an SQL keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS tasksv2 (" +
                "id INTEGER PRIMARY KEY, " +
                "assetsVersion VARCHAR(50)," +
                "name VARCHAR(250)," +
                "description VARCHAR(250)," +
                "hasIcon BOOLEAN NOT NULL," +
                "icon_version VARCHAR(250)," +
                "icon_path VARCHAR(250)," +
                "build_config TEXT," +
                "setup_code TEXT," +
                "'order' INTEGER);"
        );
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS task_id_unique ON tasksv2 (id);");
    }

    private void createVersionsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS versions (" +
                "version VARCHAR(50) PRIMARY KEY," +
                "info TEXT" + ");");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS version_info_version_unique ON versions (version);");
    }

    public AppDatabase(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    public void open() {
        // The lock is held after open() returns and is only released by close().
        lock.lock();
        boolean opened = false;
        try {
            this.database = helper.getWritableDatabase();
            opened = true;
        } finally {
            // If getWritableDatabase throws, the lock is released here so the failed open does not
            // block every other caller.
            if (!opened) {
                lock.unlock();
            }
        }
    }
    /**
     * Must run on the thread that called open(), after a successful open; otherwise database is
     * unset or unlock() throws.
     */
    public void close() {
        database.close();
        lock.unlock();
    }
    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
