/*
 * Wraps Android SharedPreferences, treating each section name as a separate private preferences
 * file. Every read and write records its section in a registry file. clearAll uses that registry
 * to empty each section seen, except the APP section, and then clears the registry itself.
 */
package com.belritra.scandium.auth;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

public class DevicePreferences {

  private static final String APP = "com.belritra.scandium.APP";

  private final static String PREFERENCES_STORES = "com.belritra.scandium.DevicePreferences.PREFERENCES_STORES";

  private final Context context;

  @Inject
  public DevicePreferences(final Context context) {
    this.context = context.getApplicationContext();
  }

  public boolean getBoolean(
      final String section,
      final String name,
      final boolean fallbackValue) {
    final SharedPreferences preferences = context.getSharedPreferences(
        section, Context.MODE_PRIVATE);
    this.registerStore(section);
    return preferences.getBoolean(name, fallbackValue);
  }

  public String getString(
      final String section,
      final String name) {
    final SharedPreferences preferences = context.getSharedPreferences(
        section, Context.MODE_PRIVATE);
    this.registerStore(section);
    return preferences.getString(name, null);
  }

  public Integer getInteger(
      final String section,
      final String name) {
    final SharedPreferences preferences = context.getSharedPreferences(
        section, Context.MODE_PRIVATE);
    this.registerStore(section);
    // Returns null, not 0, when the key is absent, so callers can tell an unset value from a
    // stored 0.
    if (preferences.contains(name)) {
      return preferences.getInt(name, 0);
    }
    return null;
  }

  public void putValue(
      final String section,
      final String name,
      final Object value) {
    final SharedPreferences preferences = this.context.getSharedPreferences(
        section, Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = preferences.edit();
    // A null value removes the key; a value of any type other than Boolean, String, Long or
    // Integer writes nothing, though the section is still registered.
    if (value != null) {
      if (value instanceof Boolean) {
        editor.putBoolean(name, (boolean) value);
      } if (value instanceof String) {
        editor.putString(name, (String) value);
      } if (value instanceof Long) {
        editor.putLong(name, (long) value);
      } if (value instanceof Integer) {
        editor.putInt(name, (int) value);
      }
    } else {
      editor.remove(name);
    }
    // apply() writes to disk asynchronously, while later reads through getSharedPreferences
    // already see the change.
    editor.apply();
    this.registerStore(section);
  }

  // Records the section name so that clearAll can find it later.
  private void registerStore(final String store) {
      final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_STORES, Context.MODE_PRIVATE);
      // Each section is written to the registry only once; the stored boolean is only a marker.
      if (!preferences.contains(store)) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (store != null) {
          editor.putBoolean(store, true);
        }
        editor.apply();
      }
  }

  public void clearAll() {
    final SharedPreferences preferences = this.context.getSharedPreferences(PREFERENCES_STORES, Context.MODE_PRIVATE);
    for (String store : preferences.getAll().keySet()) {
      // Example: with the registry holding "auth" and APP, "auth" is emptied and APP keeps its
      // values; the registry is then cleared, so APP is registered again on its next access.
      if (!store.equals(APP)) {
        this.context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().clear().apply();
      }
    }
    preferences.edit().clear().apply();
  }
}
