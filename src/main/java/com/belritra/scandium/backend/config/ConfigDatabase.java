/*
 * Stores the device configuration as key/value rows in the SQLite table "config", one row per
 * field, and rebuilds a DeviceConfig from those rows. The config, SDK, assets and tasks versions
 * live in the same table under their own keys, so clear() wipes them along with the configuration.
 * Each method opens the database through DatabaseService, works, and closes it again. Writes run
 * inside a transaction and use CONFLICT_REPLACE, so an insert that clashes with a table constraint
 * replaces the old row. Nested parts of the config are stored as Gson JSON text, and readConfig
 * passes that text back to the DeviceConfig constructor.
 */
package com.belritra.scandium.backend.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belritra.scandium.backend.base.AppDatabase;
import com.belritra.scandium.backend.base.DatabaseService;
import com.belritra.scandium.backend.dto.DeviceConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfigDatabase extends DatabaseService {

    /**
     * Filled by readVersions, which sets the fields directly. A key absent from the table leaves
     * its field null; after clear(), all four are null.
     */
    public class ConfigVersions {

        private String version;

        private String sdkVersion;

        private String assetsVersion;

        private String tasksVersion;

        public String getVersion() {
            return version;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public String getAssetsVersion() {
            return assetsVersion;
        }

        public String getTasksVersion() {
            return tasksVersion;
        }
    }

    /**
     * One Gson instance is reused to JSON-encode the nested config parts in writeConfig.
     */
    private final Gson gson;

    public ConfigDatabase(AppDatabase database) {
        super(database);
        gson = new Gson();
    }

    /**
     * Reads every row into a map, then builds the DeviceConfig from named keys. A missing key
     * yields a null argument. An empty table therefore still returns a DeviceConfig, with every
     * field null. Version rows are loaded too but never used here.
     */
    public DeviceConfig readConfig() {
        SQLiteDatabase db = openDatabase();

        Cursor cursor = db.query("config",
                new String[]{"key", "value"},
                null,
                null,
                null,
                null,
                null);

        Map<String, String> data = new HashMap<>();
        while (cursor.moveToNext()) {
            // If two rows ever share a key, the one the cursor returns last wins in the map.
            data.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();

        closeDatabase();

        // Arguments must follow the DeviceConfig constructor's order. Here security comes before
        // services, the reverse of the order writeConfig writes them, and the write order has no
        // effect on reading. user_groups, security, services, app_customization and permissions
        // arrive as JSON text.
        DeviceConfig config = new DeviceConfig(data.get("logo"),
                data.get("app_about"),
                data.get("customer_id"),
                data.get("customer_name"),
                data.get("user_id"),
                data.get("user_groups"),
                data.get("first_name"),
                data.get("last_name"),
                data.get("team_name"),
                data.get("device_name"),
                data.get("group"),
                data.get("security"),
                data.get("services"),
                data.get("app_customization"),
                data.get("permissions"),
                data.get("scanner_key")
        );

        return config;
    }

    protected ConfigVersions readVersions() {
        SQLiteDatabase db = openDatabase();

        // The selection becomes key IN ('version', 'sdk_version', 'assets_version',
        // 'tasks_version'). Locale.US keeps that text independent of the device locale.
        Cursor cursor = db.query("config",
                new String[]{"key", "value"},
                String.format(Locale.US,
                        "key IN ('%s', '%s', '%s', '%s')",
                        "version",
                        "sdk_version",
                        "assets_version",
                        "tasks_version"),
                null,
                null,
                null,
                null);

        ConfigVersions versions = new ConfigVersions();
        while (cursor.moveToNext()) {
            String key = cursor.getString(0);
            // The switch has no default, so a key outside the four in the selection would simply
            // be ignored.
            switch (key) {
                case "version":
                    versions.version = cursor.getString(1);
                    break;
                case "sdk_version":
                    versions.sdkVersion = cursor.getString(1);
                    break;
                case "assets_version":
                    versions.assetsVersion = cursor.getString(1);
                    break;
                case "tasks_version":
                    versions.tasksVersion = cursor.getString(1);
                    break;
            }
        }
        cursor.close();

        closeDatabase();

        return versions;
    }

    /**
     * Writes the version and all sixteen config fields in one transaction, so readers see either
     * the old set or the new one. The sdk, assets and tasks version rows are left untouched.
     */
    protected void writeConfig(DeviceConfig deviceConfig, String version) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();

        // One ContentValues is reused: each pair of put calls overwrites both "key" and "value"
        // before the next insert.
        ContentValues values = new ContentValues();

        values.put("key", "version");
        // Stored alongside the data, so the version always names the config written in this call.
        values.put("value", version);
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "logo");
        values.put("value", deviceConfig.getLogo());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "app_about");
        values.put("value", deviceConfig.getAppAbout());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "customer_id");
        values.put("value", deviceConfig.getCustomerId());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "customer_name");
        values.put("value", deviceConfig.getCustomerName());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "user_id");
        values.put("value", deviceConfig.getUserId());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "user_groups");
        // Gson turns a null object into the text "null", so a missing list is stored as that
        // string rather than as SQL NULL. The scalar fields, by contrast, store a real NULL.
        values.put("value", gson.toJson(deviceConfig.getUserGroups()));
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "first_name");
        values.put("value", deviceConfig.getFirstName());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "last_name");
        values.put("value", deviceConfig.getLastName());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "team_name");
        values.put("value", deviceConfig.getTeamName());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "device_name");
        values.put("value", deviceConfig.getDeviceName());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "group");
        values.put("value", deviceConfig.getGroup());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "services");
        values.put("value", gson.toJson(deviceConfig.getServices()));
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "security");
        values.put("value", gson.toJson(deviceConfig.getSecurity()));
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "app_customization");
        values.put("value", gson.toJson(deviceConfig.getAppCustomizations()));
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "permissions");
        values.put("value", gson.toJson(deviceConfig.getPermissions()));
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        values.put("key", "scanner_key");
        values.put("value", deviceConfig.getScannerKey());
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // Marking the transaction successful before endTransaction commits all seventeen inserts.
        // Without it, endTransaction rolls every one of them back.
        db.setTransactionSuccessful();
        db.endTransaction();

        closeDatabase();
    }

    /**
     * A one-row upsert of assets_version. The same pattern appears in writeSdkVersion and
     * writeTasksVersion; only the key differs.
     */
    protected void writeAssetsVersion(String version) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();

        values.put("key", "assets_version");
        values.put("value", version);
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        db.setTransactionSuccessful();
        db.endTransaction();

        closeDatabase();
    }

    protected void writeSdkVersion(String version) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();

        values.put("key", "sdk_version");
        values.put("value", version);
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        db.setTransactionSuccessful();
        db.endTransaction();

        closeDatabase();
    }

    protected void writeTasksVersion(String version) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();

        values.put("key", "tasks_version");
        values.put("value", version);
        db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        db.setTransactionSuccessful();
        db.endTransaction();

        closeDatabase();
    }

    /**
     * Removes every row, version keys included, so the next readVersions returns all nulls and
     * readConfig returns an all-null config. It runs without an explicit transaction.
     */
    public void clear() {
        SQLiteDatabase db = openDatabase();
        db.execSQL("DELETE FROM config");
        closeDatabase();
    }
}
