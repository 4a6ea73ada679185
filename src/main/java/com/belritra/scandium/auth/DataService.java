/*
 * Owns the local data stores. The constructor opens one AppDatabase and shares it, together with
 * the files/assets directory, among ConfigStore, TaskCache and VersionManager, while SdkCache gets
 * only the directory. clearAll empties the config and task stores and then removes the config
 * store's directory.
 */
package com.belritra.scandium.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belritra.scandium.backend.base.AppDatabase;
import com.belritra.scandium.backend.config.ConfigStore;
import com.belritra.scandium.backend.sdk.SdkCache;
import com.belritra.scandium.backend.task.TaskCache;
import com.belritra.scandium.backend.version.VersionManager;
import com.belritra.scandium.logging.Logger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DataService {

  private final ConfigStore configStore;
  private final SdkCache sdkCache;
  private final TaskCache taskCache;
  private final VersionManager versionManager;
  private final File assetsDir;

  public DataService(@NonNull final Context context) {
    final AppDatabase database = new AppDatabase(context);
    assetsDir = new File(context.getFilesDir().toString(), "assets");
    configStore = new ConfigStore(context, database, assetsDir);
    taskCache = new TaskCache(context, database, assetsDir);
    sdkCache = new SdkCache(context, assetsDir);
    versionManager = new VersionManager(context, database, assetsDir);
    // Every TaskCache change triggers cleanup, whatever optionallyCleanup says.
    taskCache.addListener(new TaskCache.TaskCacheListener() {
      @Override
      public void onChanged(final TaskCache cache, final boolean optionallyCleanup) {
        taskCache.cleanup();
      }
    });
  }

  public ConfigStore getAssetStore() {
    return configStore;
  }

  public SdkCache getDbStore() {
    return sdkCache;
  }

  public TaskCache getCacheManager() {
    return taskCache;
  }

  public VersionManager getFileStore() {
    return versionManager;
  }

  public void clearAll() {
    this.getAssetStore().clear();
    this.getCacheManager().clear();
    // Runs after the in-store clears; an IOException is printed and logged but not rethrown, so
    // clearAll returns normally even if the directory remains.
    try {
      FileUtils.deleteDirectory(this.getAssetStore().getDir());
    } catch (IOException e) {
      e.printStackTrace();
      Logger.errorWithThrowable("DataService", "Couldn't remove assets directory", e);
    }
  }
}
