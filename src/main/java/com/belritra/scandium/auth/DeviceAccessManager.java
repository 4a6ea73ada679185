/*
 * Holds the paired device access, persisted as JSON in the "auth" preferences section. The
 * constructor restores and re-saves it. updateAccess is the only method that assigns it: it writes
 * preferences and then notifies listeners. setAccess adds a paired or unpaired broadcast, and
 * updateConfig patches group, name and team from a backend config.
 */
package com.belritra.scandium.auth;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceAccessManager {

  public interface AccessListener {
    void onAccessChanged(final DeviceAccess deviceAccess);
  }

  private final Context context;
  private final Gson gson;
  private final DevicePreferences devicePreferences;
  private final List<AccessListener> listeners = new ArrayList<>();

  private DeviceAccess deviceAccess = null;

  public DeviceAccessManager(@NonNull final Context context,
  @NonNull final DevicePreferences devicePreferences,
  @NonNull final Gson gson) {
    this.context = context.getApplicationContext();
    this.devicePreferences = devicePreferences;
    this.gson = gson;

    // A missing or empty value leaves the access null, which isPaired reports as unpaired.
    final String accessJson = devicePreferences.getString("auth", "com.belritra.scandium.core.app.AuthService.USER_ACCESS");

    DeviceAccess deviceAccess = null;

    if (accessJson != null && !accessJson.isEmpty()) {
      try {
        deviceAccess = gson.fromJson(accessJson, DeviceAccess.class);
      } catch(JsonSyntaxException e) {
        Logger.errorWithThrowable("DeviceAccessManager", "There was an exception when loading the serialized device access", e);
      }
    }
    // No listeners exist yet, so this only stores and re-persists the restored value; a null
    // access removes the stored key.
    this.updateAccess(deviceAccess);
  }

  public DeviceAccess getDeviceAccess() {
    return this.deviceAccess;
  }

  // Stores the access, persists it and notifies all listeners.
  private synchronized void updateAccess(final DeviceAccess access) {
    // Listeners run on the caller's thread while this lock is held.
    this.deviceAccess = access;
    // Null maps to a null value, which DevicePreferences.putValue turns into a key removal.
    final String accessJson = (access == null) ? null : gson.toJson(access);
    devicePreferences.putValue("auth", "com.belritra.scandium.core.app.AuthService.USER_ACCESS", accessJson);
    for (final AccessListener listener : listeners) {
      listener.onAccessChanged(access);
    }
  }

  protected void updateConfig(final DeviceConfig config) {
    // Does nothing until the device is paired and the config names a group.
    if (this.deviceAccess != null &&
        config != null &&
        config.getGroup() != null) {
      // Uppercases in Locale.US so the result doesn't depend on device locale rules; a name with
      // no matching constant makes valueOf throw IllegalArgumentException before any field
      // changes.
      deviceAccess.setGroup(DeviceAccess.Group.valueOf(config.getGroup().toUpperCase(Locale.US)));
      deviceAccess.setName(config.getDeviceName());
      deviceAccess.setTeamName(config.getTeamName());
      // The current object was changed in place; passing it through updateAccess persists it and
      // notifies listeners as for any other change.
      this.updateAccess(deviceAccess);
    }
  }

  public void addListener(final AccessListener listener) {
    this.listeners.add(listener);
  }

  public boolean isPaired() {
    return this.getDeviceAccess() != null;
  }

  /**
   * Whether the device runs on a trial. Every access carries the trial state (isTrialExpired, false
   * unless the backend ended the trial), so any paired device counts; an unpaired one doesn't.
   */
  public boolean isTrial() {
    return isPaired();
  }

  public void setAccess(final DeviceAccess access) {
    this.updateAccess(access);
    // Sent after persistence and listener calls, so receivers already see the new state.
    if (access == null) {
      context.sendBroadcast(new Intent("com.belritra.scandium.ScandiumApplication.UNPAIRED_BROADCAST_INTENT"));
    } else {
      context.sendBroadcast(new Intent("com.belritra.scandium.ScandiumApplication.PAIRED_BROADCAST_INTENT"));
    }
  }
}
