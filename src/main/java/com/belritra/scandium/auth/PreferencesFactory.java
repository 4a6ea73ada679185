/*
 * Feeds DeviceModule.providePreferences with the context from its provider on every get() and
 * rejects a null result with a NullPointerException. It builds a new DevicePreferences each time;
 * sharing one instance is the job of the ScopedProvider around it in DaggerAppComponent.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesFactory implements Factory<DevicePreferences> {
  private final DeviceModule deviceModule;

  private final Provider<Context> contextProvider;

  public PreferencesFactory(DeviceModule deviceModule, Provider<Context> contextProvider) {
    assert deviceModule != null;
    this.deviceModule = deviceModule;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DevicePreferences get() {
    DevicePreferences provided = deviceModule.providePreferences(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DevicePreferences> create(DeviceModule deviceModule, Provider<Context> contextProvider) {
    return new PreferencesFactory(deviceModule, contextProvider);
  }
}
