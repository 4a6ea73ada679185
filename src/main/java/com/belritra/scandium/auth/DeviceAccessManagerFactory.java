/*
 * Supplies DeviceAccessManager instances for Dagger. get() pulls a context, the DevicePreferences
 * and a Gson from its providers and hands them to DeviceModule. Each call builds a new manager,
 * which reads and re-saves the stored access. Sharing one instance therefore relies on the
 * ScopedProvider that DaggerAppComponent puts around this factory. A null result from the module
 * becomes a NullPointerException.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceAccessManagerFactory implements Factory<DeviceAccessManager> {
  private final DeviceModule deviceModule;

  private final Provider<Context> contextProvider;

  private final Provider<DevicePreferences> devicePreferencesProvider;

  private final Provider<Gson> gsonProvider;

  public DeviceAccessManagerFactory(
      DeviceModule deviceModule,
      Provider<Context> contextProvider,
      Provider<DevicePreferences> devicePreferencesProvider,
      Provider<Gson> gsonProvider) {
    // These null checks run only when assertions are enabled at runtime.
    assert deviceModule != null;
    this.deviceModule = deviceModule;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert devicePreferencesProvider != null;
    this.devicePreferencesProvider = devicePreferencesProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DeviceAccessManager get() {
    DeviceAccessManager provided = deviceModule.provideDeviceAccessManager(
        contextProvider.get(), devicePreferencesProvider.get(), gsonProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeviceAccessManager> create(
      DeviceModule deviceModule,
      Provider<Context> contextProvider,
      Provider<DevicePreferences> devicePreferencesProvider,
      Provider<Gson> gsonProvider) {
    return new DeviceAccessManagerFactory(
        deviceModule, contextProvider, devicePreferencesProvider, gsonProvider);
  }
}
