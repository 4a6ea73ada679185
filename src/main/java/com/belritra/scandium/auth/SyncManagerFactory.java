/*
 * Builds the AuthService for Dagger. get() resolves five providers: the application context,
 * AppConfig, DevicePreferences, DeviceAccessManager and DataService. It then hands them to
 * DeviceModule.provideSyncManager. In DaggerAppComponent these are scoped providers, so resolving
 * them can construct those objects the first time. A null result is rejected with a
 * NullPointerException, and nothing is cached here.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncManagerFactory implements Factory<AuthService> {
  private final DeviceModule deviceModule;

  private final Provider<Context> contextProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<DevicePreferences> devicePreferencesProvider;

  private final Provider<DeviceAccessManager> deviceAccessManagerProvider;

  private final Provider<DataService> dataServiceProvider;

  public SyncManagerFactory(
      DeviceModule deviceModule,
      Provider<Context> contextProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<DevicePreferences> devicePreferencesProvider,
      Provider<DeviceAccessManager> deviceAccessManagerProvider,
      Provider<DataService> dataServiceProvider) {
    assert deviceModule != null;
    this.deviceModule = deviceModule;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert appConfigProvider != null;
    this.appConfigProvider = appConfigProvider;
    assert devicePreferencesProvider != null;
    this.devicePreferencesProvider = devicePreferencesProvider;
    assert deviceAccessManagerProvider != null;
    this.deviceAccessManagerProvider = deviceAccessManagerProvider;
    assert dataServiceProvider != null;
    this.dataServiceProvider = dataServiceProvider;
  }

  @Override
  public AuthService get() {
    // Java evaluates arguments left to right, so the context and AppConfig are resolved before
    // DeviceAccessManager and DataService, and a provider that throws stops the ones after it.
    AuthService provided = deviceModule.provideSyncManager(
        contextProvider.get(), appConfigProvider.get(), devicePreferencesProvider.get(),
        deviceAccessManagerProvider.get(), dataServiceProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AuthService> create(
      DeviceModule deviceModule,
      Provider<Context> contextProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<DevicePreferences> devicePreferencesProvider,
      Provider<DeviceAccessManager> deviceAccessManagerProvider,
      Provider<DataService> dataServiceProvider) {
    return new SyncManagerFactory(
        deviceModule, contextProvider, appConfigProvider, devicePreferencesProvider,
        deviceAccessManagerProvider, dataServiceProvider);
  }
}
