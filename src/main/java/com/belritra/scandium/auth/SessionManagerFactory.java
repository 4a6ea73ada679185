/*
 * Builds AppConfig for Dagger by passing the provided context and DevicePreferences to
 * DeviceModule.provideSessionManager on every get(). A null from the module becomes a
 * NullPointerException, so no null AppConfig enters the graph. Nothing is cached here;
 * DaggerAppComponent's ScopedProvider makes AppConfig a single instance that shares the
 * DevicePreferences of the other device objects.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionManagerFactory implements Factory<AppConfig> {
  private final DeviceModule deviceModule;

  private final Provider<Context> contextProvider;

  private final Provider<DevicePreferences> devicePreferencesProvider;

  public SessionManagerFactory(
      DeviceModule deviceModule,
      Provider<Context> contextProvider,
      Provider<DevicePreferences> devicePreferencesProvider) {
    assert deviceModule != null;
    this.deviceModule = deviceModule;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert devicePreferencesProvider != null;
    this.devicePreferencesProvider = devicePreferencesProvider;
  }

  @Override
  public AppConfig get() {
    AppConfig provided = deviceModule.provideSessionManager(contextProvider.get(), devicePreferencesProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppConfig> create(
      DeviceModule deviceModule,
      Provider<Context> contextProvider,
      Provider<DevicePreferences> devicePreferencesProvider) {
    return new SessionManagerFactory(deviceModule, contextProvider, devicePreferencesProvider);
  }
}
