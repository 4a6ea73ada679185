/*
 * Wipes local device state in two phases. reset first unregisters push and clears the data stores,
 * preferences and session flags. It then starts a background task that deletes databases and most
 * files. The optional ResetListener is told only after that background work ends, through
 * onPostExecute, so a caller can wait until the file system is cleaned.
 */
package com.belritra.scandium.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import org.apache.commons.io.FileUtils;

import com.belritra.scandium.fcm.FcmRegistrar;
import com.belritra.scandium.logging.Logger;

public class DataResetter {

  private final Context context;
  private final AppConfig appConfig;
  private final DevicePreferences devicePreferences;
  private final AuthService authService;
  private final DataService dataService;
  private final FcmRegistrar fcmRegistrar;
  private final ResetListener resetListener;

  public interface ResetListener {
    void onReset();
  }

  public DataResetter(@NonNull final Context context,
  @NonNull final AppConfig appConfig,
  @NonNull final DevicePreferences devicePreferences,
  @NonNull final AuthService authService,
  @NonNull final DataService dataService,
  @NonNull final FcmRegistrar fcmRegistrar,
  @Nullable final ResetListener resetListener) {
    this.context = context;
    this.appConfig = appConfig;
    this.devicePreferences = devicePreferences;
    this.authService = authService;
    this.dataService = dataService;
    this.fcmRegistrar = fcmRegistrar;
    this.resetListener = resetListener;
  }

  /**
   * Synchronized on this resetter, so two reset calls on one instance don't interleave their
   * clearing steps, though each call starts a separate cleanup task.
   */
  protected synchronized void reset() {
    fcmRegistrar.unregister();
    dataService.clearAll();
    devicePreferences.clearAll();
    authService.resetSessionFlags();

    // Remove all the files and directories that have been cached locally.
    new CleanUpTask(context, resetListener).execute();
  }

  /**
   * Static, so the task holds no reference to the DataResetter; it keeps only the application
   * context and the listener.
   */
  private static class CleanUpTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final ResetListener resetListener;

    public CleanUpTask(@NonNull final Context context,
    @Nullable final ResetListener resetListener) {
      this.context = context.getApplicationContext();
      this.resetListener = resetListener;
    }

    /**
     * Deletes all databases, the cache directory and the files in the files directory,
     * except mirasense, .belritra and .Fabric entries.
     */
    protected Void cleanUp(final Void... params) {
      try {
        // Every database returned by databaseList is deleted; no database is exempt.
        final String[] databases = context.databaseList();
        for (String database : databases) {
          context.deleteDatabase(database);
        }

        final File filesDirectory = context.getFilesDir();

        final File[] files = filesDirectory.listFiles();

        for (File file : files) {
          // Keep mirasense, .belritra and .Fabric entries.
          if (!file.getName().startsWith("mirasense")
              && !file.getName().endsWith(".belritra")
              && !file.getName().equals(".Fabric")) {
              FileUtils.deleteQuietly(file);
          }
        }
        final File cacheDirectory = context.getCacheDir();
        // Removes the cache directory itself, not only its contents.
        FileUtils.deleteQuietly(cacheDirectory);
      } catch (final Exception e) {
        // Any exception stops the remaining deletions but is only logged; cleanUp still returns
        // null, so the listener is notified either way.
        Logger.errorWithThrowable("FileSystemCleanUpTask", "There was an exception when removing data", e);
      }
      return null;
    }

    /**
     * Notifies the listener, if any.
     */
    protected void notifyFinished(final Void result) {
      if (resetListener != null) {
        resetListener.onReset();
      }
    }

    @Override
    protected Void doInBackground(final Void... params) {
      return cleanUp(params);
    }

    @Override
    protected void onPostExecute(final Void result) {
      notifyFinished(result);
    }
  }
}
