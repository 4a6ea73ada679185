/*
 * Caches VersionInfo per version string in the versions table, as JSON text in the info column.
 * Saves run inside a transaction. Reads return null when there is no row or the stored JSON cannot
 * be parsed.
 */
package com.belritra.scandium.backend.version;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belritra.scandium.backend.base.AppDatabase;
import com.belritra.scandium.backend.base.DatabaseService;
import com.belritra.scandium.logging.Logger;

public class VersionInfoStore extends DatabaseService {
  private final Gson gson = new Gson();

  public VersionInfoStore(AppDatabase appDatabase) {
    super(appDatabase);
  }

  protected void saveVersionInfo(String version, VersionInfo versionInfo) {
    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    String json = gson.toJson(versionInfo);
    ContentValues values = new ContentValues();
    values.put("version", version);
    values.put("info", json);

    // With CONFLICT_REPLACE, saving a row that clashes with an existing one replaces that row
    // instead of failing.
    db.insertWithOnConflict("versions", null, values,
        SQLiteDatabase.CONFLICT_REPLACE);

    Logger.debugFormat("VersionInfoStore", "Inserted version info version=%s, info=%s", version, json);

    db.setTransactionSuccessful();
    db.endTransaction();

    closeDatabase();
  }

  /**
   * Returns the parsed info from the first matching row. It gives null for a missing row or
   * unreadable JSON, so callers must handle null.
   */
  public VersionInfo getVersionInfo(String version) {
    VersionInfo versionInfo = null;
    SQLiteDatabase db = openDatabase();

    Cursor cursor = db.query("versions", null, "version = ?",
        new String[]{version}, null, null, null, "1");

    try {
      if (cursor.getCount() == 0) {
        return versionInfo;
      } else {
        cursor.moveToFirst();

        String json = cursor.getString(cursor.getColumnIndex("info"));
        try {
          versionInfo = gson.fromJson(json, VersionInfo.class);
        } catch (Exception e) {
          e.printStackTrace();
          versionInfo = null;
        }
      }
    } finally {
      cursor.close();
      closeDatabase();
    }

    return versionInfo;
  }
}
