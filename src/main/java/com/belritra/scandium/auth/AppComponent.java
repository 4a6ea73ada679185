/*
 * Declares the device-level dependency graph. Its objects come from DeviceModule plus what
 * UtilComponent exposes. Each accessor returns the object this component built. BelritraBootstrap
 * passes the component to the user component as its parent.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import com.belritra.scandium.util.UtilComponent;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.Component;

import javax.inject.Named;

@Component(
    dependencies = {
        UtilComponent.class
    },
    modules = DeviceModule.class
)
public interface AppComponent {
  AppConfig getSessionManager();
  DevicePreferences getPreferences();
  DeviceAccessManager getDeviceAccessManager();
  AuthService getSyncManager();
  DataService getDataService();
  DownloadService getSyncService();

  // This qualifier must match the @Named("application") injection points in DeviceModule and
  // BelritraBootstrap.
  @Named("application")
  Context getApplicationContext();

  ResourceProvider getEventLogger();
}
