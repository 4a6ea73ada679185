/*
 * Owns the SQLite file behind the deferred request store. It derives the file name and opens a
 * writable handle through an inner SQLiteOpenHelper, which creates or upgrades the schema; it can
 * also close or delete the file. open() must run before getDatabase() returns anything other than
 * null. delete() closes the handle first, so the file is not removed while it is still open.
 */
package com.belritra.scandium.net.deferred.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class DatabaseConnection {
    private final String name;
    private final Context context;
    private final OpenHelper helper;
    private SQLiteDatabase database;

    public DatabaseConnection(final Context context, final String databaseName) {
        this.context = context;
        name = databaseName;
        // The helper is built once with the prefixed name, and nothing touches the file until
        // open() calls getWritableDatabase.
        helper = new OpenHelper(context, getDatabaseName());
    }

    public void open() {
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException exc) {
            // A file that SQLite cannot read as a database is deleted and then opened again, so
            // the helper builds a fresh, empty schema; any other SQLite error is rethrown.
            if (exc.getMessage().contains("file is encrypted or is not a database")) {
                // delete the database files
                delete();
                // and then open another try.
                open();
            } else {
                throw exc;
            }
        }
    }

    public void close() {
        // This does nothing before open() or after an earlier close, because it only closes a
        // handle that exists and is still open.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Closes and deletes the database.
     */
    public void delete() {
        close();
        context.deleteDatabase(getDatabaseName());
    }

    public String getDatabaseName() {
        // For example, the name "jobs" gives the file "deferred-jobs", and both open() and
        // delete() use that name.
        return "deferred-" + name;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, final String databaseName) {
            // The schema is at version 2: a new file goes through onCreate, while a file at
            // version 1 goes through onUpgrade.
            super(context, databaseName, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS requests (" +
                            "id VARCHAR(100) PRIMARY KEY, " +
                            "state VARCHAR(30)," +
                            "createdAt BIGINT," +
                            "startAt BIGINT," +
                            "stateChangedAt BIGINT," +
                            "failedAt BIGINT," +
                            "retries SMALLINT," +
                            "maxRetries SMALLINT," +
                            "retryInterval SMALLINT," +
                            "request TEXT," +
                            "response TEXT," +
                            "tag VARCHAR(50)," +
                            "lastFailReason TEXT," +
                            "lastFailResponse TEXT," +
                            "belritraInternal BOOLEAN NOT NULL" +
                            ");");

            // These indexes back the lookups by state and startAt, by tag, by createdAt and by
            // belritraInternal.
            sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_requests_state_start_at ON requests(state, startAt)");
            sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_requests_tag_state ON requests(tag, state)");
            sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_requests_created_at_state ON requests(createdAt, state)");
            sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS idx_requests_belritra_internal ON requests(belritraInternal, state)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 tables lack belritraInternal; the default of 0 fills the existing rows so
            // that NOT NULL holds.
            if (oldVersion < 2) {
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN belritraInternal BOOLEAN NOT NULL DEFAULT 0;", RequestsStore.TABLE_NAME));
            }
        }
    }
}
