/*
 * Adapts UserModule.provideTransport to a Factory for TaskDownloader, resolving Context, AppConfig
 * and DataService each time get() runs. DaggerUserComponent scopes it, so the one TaskDownloader
 * reaches DownloadService's taskLoader field and serves its task downloads and icon requests.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.backend.task.TaskDownloader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideTransportFactory implements Factory<TaskDownloader> {
  private final UserModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AppConfig> builderProvider;
  private final Provider<DataService> serviceFactoryProvider;

  /**
   * Asserts guard the inputs only when assertions are enabled; otherwise a null provider fails at
   * get().
   */
  public ProvideTransportFactory(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider, Provider<DataService> serviceFactoryProvider) {  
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
  public TaskDownloader get() {  
    // The providers are resolved before the module is called; a null downloader is turned into a
    // NullPointerException rather than injected.
    TaskDownloader provided = module.provideTransport(contextProvider.get(), builderProvider.get(), serviceFactoryProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TaskDownloader> create(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider, Provider<DataService> serviceFactoryProvider) {  
    return new ProvideTransportFactory(module, contextProvider, builderProvider, serviceFactoryProvider);
  }
}
