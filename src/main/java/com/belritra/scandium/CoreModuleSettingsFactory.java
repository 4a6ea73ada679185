/*
 * Produces DevicePreferences on demand by handing the provider's current context to
 * CoreModule.provideSettingsStore and throwing NullPointerException if the module returns null, so
 * callers never receive null.
 */
package com.belritra.scandium;

import android.content.Context;

import com.belritra.scandium.auth.DevicePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoreModuleSettingsFactory implements Factory<DevicePreferences> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public CoreModuleSettingsFactory(CoreModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DevicePreferences get() {
    // Neither the context nor the result is cached, so every get() returns a new DevicePreferences
    // built from whatever the context provider yields at that moment.
    DevicePreferences provided = module.provideSettingsStore(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DevicePreferences> create(
      CoreModule module, Provider<Context> contextProvider) {
    return new CoreModuleSettingsFactory(module, contextProvider);
  }
}
