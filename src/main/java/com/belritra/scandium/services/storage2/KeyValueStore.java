/*
 * Stores string values under string keys in the kv table. Each call opens the shared database and
 * closes it in finally, so every open has a matching close. put replaces a value by deleting any
 * existing row for the key and then inserting, get returns the stored value or null, and remove
 * deletes the row.
 */
package com.belritra.scandium.services.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritra.scandium.database.SharedDatabase;

public class KeyValueStore {

  private final SharedDatabase helper;

  public KeyValueStore(Context context) {
    helper = new SharedDatabase(context, new KeyValueDbHelper(context));
  }

  public void put(String key, String value) {
    SQLiteDatabase db = helper.openDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put("key", key);
      values.put("value", value);

      // The old row is deleted first because the unique index on key would reject an insert for a
      // key that already exists.
      remove(key);
      db.insert("kv", null, values);
    } finally {
      helper.closeDatabase();
    }
  }

  /**
   * The Async variants run synchronously on the caller's thread and call back before returning.
   * put and remove pass null; a failed database call calls onError instead.
   */
  public void putAsync(final String key, final String value, final Callback callback) {
    try {
      put(key, value);
    } catch (RuntimeException e) {
      callback.onError();
      return;
    }
    callback.onSuccess(null);
  }

  public String get(String key) {
    SQLiteDatabase db = helper.openDatabase();

    try {
      Cursor c = db.query("kv",
          new String[]{"key", "value"},
          "key = ?",
          new String[]{key},
          null,
          null,
          null);

      try {
        // No matching row returns null. Because of the unique index there is at most one row.
        if (c.getCount() != 0) {
          c.moveToFirst();
          return c.getString(c.getColumnIndex("value"));
        }
      } finally {
        // The cursor is closed before the outer finally closes the database.
        c.close();
      }
    } finally {
      helper.closeDatabase();
    }

    return null;
  }

  /**
   * A missing key and a stored null both arrive at onSuccess as null.
   */
  public void getAsync(String key, final Callback callback) {
    String value;
    try {
      value = get(key);
    } catch (RuntimeException e) {
      callback.onError();
      return;
    }
    callback.onSuccess(value);
  }

  public void remove(String key) {
    SQLiteDatabase db = helper.openDatabase();
    try {
      db.delete("kv", "key = ?", new String[]{key});
    } finally {
      helper.closeDatabase();
    }
  }

  public void removeAsync(final String key, final Callback callback) {
    try {
      remove(key);
    } catch (RuntimeException e) {
      callback.onError();
      return;
    }
    callback.onSuccess(null);
  }

  /**
   * onSuccess carries the read value for gets and null for put and remove. onError carries no
   * detail.
   */
  public interface Callback {
    void onSuccess(String value);
    void onError();
  }
}
