/*
 * Gives access to cached version info kept by VersionInfoStore in the app database. Its file store
 * base is a "versionInfo" subdirectory of baseDir.
 */
package com.belritra.scandium.backend.version;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belritra.scandium.backend.base.AppDatabase;
import com.belritra.scandium.backend.base.DataFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VersionManager extends DataFileStore {
  private final List<Object> pending;
  private final VersionInfoStore store;

  public VersionManager(Context context, AppDatabase appDatabase, File baseDir) {
    super(context, new File(baseDir, "versionInfo"));
    this.store = new VersionInfoStore(appDatabase);
    this.pending = new ArrayList<>();
  }

  /**
   * Never null. A version with no cached info, or with unreadable info, gets a fresh VersionInfo
   * with an empty flag list.
   */
  @NonNull
  public VersionInfo getVersionInfo(String version) {
    VersionInfo versionInfo = store.getVersionInfo(version);
    if (versionInfo == null) {
      versionInfo = new VersionInfo();
    }
    return versionInfo;
  }

  public void saveVersionInfo(String version, VersionInfo versionInfo) {
    store.saveVersionInfo(version, versionInfo);
  }
}
