/*
 * Adapts UserModule.provideStorage to a Factory for SdkUpdater, resolving Context, AppConfig and
 * DataService each time get() runs. DaggerUserComponent scopes it, and the single SdkUpdater
 * reaches DownloadService's sdkLoader field through DownloadServiceMembersInjector.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.backend.sdk.SdkUpdater;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideStorageFactory implements Factory<SdkUpdater> {
  private final UserModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AppConfig> builderProvider;
  private final Provider<DataService> serviceFactoryProvider;

  /**
   * Asserts guard the inputs only when assertions are enabled; otherwise a null provider fails at
   * get().
   */
  public ProvideStorageFactory(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider, Provider<DataService> serviceFactoryProvider) {  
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
  public SdkUpdater get() {  
    // The providers are resolved first, then the module builds the updater; a null from the module
    // is rejected here instead of being injected.
    SdkUpdater provided = module.provideStorage(contextProvider.get(), builderProvider.get(), serviceFactoryProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SdkUpdater> create(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider, Provider<DataService> serviceFactoryProvider) {  
    return new ProvideStorageFactory(module, contextProvider, builderProvider, serviceFactoryProvider);
  }
}
