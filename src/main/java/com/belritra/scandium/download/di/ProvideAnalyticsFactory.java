/*
 * Adapts UserModule.provideAnalytics to a Factory, resolving the Context and AppConfig providers
 * on every get() and passing them to the module. It caches nothing itself; DaggerUserComponent
 * wraps it in a ScopedProvider, so the DeviceAccessService is built once per component.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.backend.auth.DeviceAccessService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideAnalyticsFactory implements Factory<DeviceAccessService> {
  private final UserModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AppConfig> builderProvider;

  public ProvideAnalyticsFactory(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider) {  
    // These asserts run only with assertions enabled; otherwise a null provider surfaces on get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override 
  public DeviceAccessService get() {  
    // A null from the module becomes a NullPointerException here instead of reaching the injected
    // AuthService.
    DeviceAccessService provided = module.provideAnalytics(contextProvider.get(), builderProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeviceAccessService> create(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider) {  
    return new ProvideAnalyticsFactory(module, contextProvider, builderProvider);
  }
}
