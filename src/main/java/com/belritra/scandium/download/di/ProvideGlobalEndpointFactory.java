/*
 * Adapts UserModule.provideGlobalEndpoint to a Factory for the global LogSink, resolving the
 * resource, device-access and config providers each time get() runs. DaggerUserComponent wraps it
 * in a ScopedProvider, so the sink is built once, and the device access is read only at that first
 * build.
 */
package com.belritra.scandium.download.di;

import com.belritra.logging.LogSink;
import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.DeviceAccessManager;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideGlobalEndpointFactory implements Factory<LogSink> {
  private final UserModule module;
  private final Provider<ResourceProvider> appInfoProvider;
  private final Provider<DeviceAccessManager> accessTokenProvider;
  private final Provider<AppConfig> builderProvider;

  public ProvideGlobalEndpointFactory(UserModule module, Provider<ResourceProvider> appInfoProvider, Provider<DeviceAccessManager> accessTokenProvider, Provider<AppConfig> builderProvider) {  
    // These asserts run only with assertions enabled; without them a null provider is stored and
    // surfaces as a NullPointerException on get().
    assert module != null;
    this.module = module;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert accessTokenProvider != null;
    this.accessTokenProvider = accessTokenProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override 
  public LogSink get() {  
    // All three providers are resolved before the module is called, so a failing AppComponent
    // getter stops construction before any sink exists.
    LogSink provided = module.provideGlobalEndpoint(appInfoProvider.get(), accessTokenProvider.get(), builderProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LogSink> create(UserModule module, Provider<ResourceProvider> appInfoProvider, Provider<DeviceAccessManager> accessTokenProvider, Provider<AppConfig> builderProvider) {  
    return new ProvideGlobalEndpointFactory(module, appInfoProvider, accessTokenProvider, builderProvider);
  }
}
