/*
 * Declares how the device-level objects are built, each from its constructor with the application
 * context and the collaborators it needs. AuthService ties the others together, taking the config,
 * preferences, access manager and data service. DownloadService is built on top of AuthService.
 * Every method creates a new object per call; single instances come from the scoping in the
 * generated component.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module
public class DeviceModule {

  @Provides
  public DevicePreferences providePreferences(@Named("application") Context context) {
    return new DevicePreferences(context);
  }

  @Provides
  public DeviceAccessManager provideDeviceAccessManager(@Named("application") Context context,
      DevicePreferences devicePreferences,
      Gson gson) {
    return new DeviceAccessManager(context, devicePreferences, gson);
  }

  @Provides
  public AuthService provideSyncManager(@Named("application") Context context,
      AppConfig appConfig,
      DevicePreferences devicePreferences,
      DeviceAccessManager deviceAccessManager,
      DataService dataService) {
    return new AuthService(context,
        appConfig,
        devicePreferences,
        deviceAccessManager,
        dataService);
  }

  @Provides
  public AppConfig provideSessionManager(@Named("application") Context context,
      DevicePreferences devicePreferences) {
    return new AppConfig(context, devicePreferences);
  }

  @Provides
  public DataService provideDataService(@Named("application") Context context) {
    return new DataService(context);
  }

  @Provides
  public DownloadService provideSyncService(AuthService authService) {
    return new DownloadService(authService);
  }
}
