/*
 * Adapts UserModule.provideSessionClient to a Factory for ConfigLoader, resolving Context,
 * AppConfig and DataService on every get(). The result reaches DownloadService's configLoader
 * field through DownloadServiceMembersInjector; DaggerUserComponent scopes this factory, so all
 * DownloadService instances injected by one component share one ConfigLoader.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.backend.config.ConfigLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideSessionClientFactory implements Factory<ConfigLoader> {
  private final UserModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AppConfig> builderProvider;
  private final Provider<DataService> serviceFactoryProvider;

  /**
   * Asserts guard the inputs only when assertions are enabled; otherwise a null provider fails at
   * get().
   */
  public ProvideSessionClientFactory(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider, Provider<DataService> serviceFactoryProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
    assert serviceFactoryProvider != null;
    this.serviceFactoryProvider = serviceFactoryProvider;
  }

  @Override 
  public ConfigLoader get() {  
    // All three providers are resolved before the module runs, so a null from any AppComponent
    // getter stops the build first; a null result from the module is rejected just after.
    ConfigLoader provided = module.provideSessionClient(contextProvider.get(), builderProvider.get(), serviceFactoryProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ConfigLoader> create(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider, Provider<DataService> serviceFactoryProvider) {  
    return new ProvideSessionClientFactory(module, contextProvider, builderProvider, serviceFactoryProvider);
  }
}
