/*
 * Builds the device component and a user component on top of it, injects itself through the user
 * component, and then keeps that user component current. The @Inject fields are filled only by
 * initLogComponent, so the constructor registers its listeners after that call. An access change
 * or an AppConfig change rebuilds the user component from the current device access. A config
 * store change is pushed into DeviceAccessManager, which in turn can fire onAccessChanged.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import com.belritra.logging.LogSink;
import com.belritra.scandium.download.di.DaggerUserComponent;
import com.belritra.scandium.download.di.UserComponent;
import com.belritra.scandium.download.di.UserModule;
import com.belritra.scandium.backend.config.ConfigStore;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.util.UtilComponentHolder;

import javax.inject.Inject;
import javax.inject.Named;

public class BelritraBootstrap implements AppConfig.ConfigListener, DeviceAccessManager.AccessListener {
  @Inject @Named("application") Context context;
  @Inject AppConfig appConfig;
  @Inject AuthService authService;
  @Inject DeviceAccessManager deviceAccessManager;
  @Inject DataService dataService;
  @Inject DownloadService downloadService;

  @Inject @Named("local") LogSink localLogger;
  @Inject @Named("global") LogSink globalLogger;

  private final AppComponent appComponent;
  private UserComponent userComponent;

  public BelritraBootstrap(final Context context) {
    // Stores the application context rather than the caller's context; injection later replaces it
    // with the component's own application context.
    this.context = context.getApplicationContext();
    appComponent = DaggerAppComponent.builder()
        .setUtilComponent(UtilComponentHolder.getComponent(context))
        .setDeviceModule(createDeviceModule())
        .build();
    // Must run before the listener registrations below, because deviceAccessManager, appConfig and
    // dataService stay null until injectInitializer fills them.
    initLogComponent();
    deviceAccessManager.addListener(this);
    appConfig.addListener(this);
    dataService.getAssetStore().addListener(new ConfigStore.ConfigListener() {
      @Override
      public void onConfigChanged(final ConfigStore configStore) {
        // Re-applies group, name and team from the new config to the current access; when an
        // access exists, this persists it and calls onAccessChanged, which rebuilds the user
        // component.
        deviceAccessManager.updateConfig(dataService.getAssetStore().getConfig());
      }
    });
  }

  public AppConfig getSessionManager() {
    return appConfig;
  }

  public AuthService getSyncManager() {
    return authService;
  }

  public DataService getDataService() {
    return dataService;
  }

  public DownloadService getSyncService() {
    return downloadService;
  }

  public LogSink getLocalLogger() {
    return localLogger;
  }

  public LogSink getGlobalLogger() {
    return globalLogger;
  }

  public DeviceAccessManager getDeviceAccessManager() {
    return deviceAccessManager;
  }

  private void initLogComponent() {
    // Builds a new user component on each call, using the device access read at this moment, then
    // re-injects this object and the download and auth services through it.
    userComponent = DaggerUserComponent.builder()
        .setDeviceComponent(appComponent)
        .setUserModule(createLogModule(appComponent))
        .build();
    userComponent.injectInitializer(this);
    userComponent.injectDownloadService(downloadService);
    userComponent.injectSdkState(authService);
  }

  protected DeviceModule createDeviceModule() {
    return new DeviceModule();
  }

  protected UserModule createLogModule(final AppComponent component) {
    return new UserModule(
        component.getDeviceAccessManager().getDeviceAccess());
  }

  // The user component depends on the device access, so it is rebuilt on every change.
  @Override
  public void onAccessChanged(final DeviceAccess deviceAccess) {
    initLogComponent();
  }

  @Override
  public void onConfigChanged(final AppConfig appConfig) {
    initLogComponent();
  }

}
