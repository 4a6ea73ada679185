/*
 * Adapts UserModule.provideLocalEndpoint to a Factory for the local LogSink, resolving the
 * resource and preference providers on every get(). It keeps no instance itself; the
 * ScopedProvider in DaggerUserComponent makes the sink a single instance per component.
 */
package com.belritra.scandium.download.di;

import com.belritra.logging.LogSink;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideLocalEndpointFactory implements Factory<LogSink> {
  private final UserModule module;
  private final Provider<ResourceProvider> appInfoProvider;
  private final Provider<DevicePreferences> preferencesProvider;

  /**
   * Asserts guard the inputs only when assertions are enabled.
   */
  public ProvideLocalEndpointFactory(UserModule module, Provider<ResourceProvider> appInfoProvider, Provider<DevicePreferences> preferencesProvider) {  
    assert module != null;
    this.module = module;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override 
  public LogSink get() {  
    // A null sink from the module fails here with a NullPointerException instead of being injected
    // into BelritraBootstrap.
    LogSink provided = module.provideLocalEndpoint(appInfoProvider.get(), preferencesProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LogSink> create(UserModule module, Provider<ResourceProvider> appInfoProvider, Provider<DevicePreferences> preferencesProvider) {  
    return new ProvideLocalEndpointFactory(module, appInfoProvider, preferencesProvider);
  }
}
