/*
 * Builds the service manager on demand: each get() draws a context, AppInfo and the bootstrap
 * storage object from their providers in that order, passes them to
 * ServicesModule.provideScanServiceManager and throws NullPointerException if it returns null.
 */
package com.belritra.scandium;

import android.content.Context;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.services.ScandiumServiceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServicesModuleServicesFactory implements Factory<ScandiumServiceManager> {
  private final ServicesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppInfo> appInfoProvider;

  private final Provider<BelritraBootstrap> storageProvider;

  public ServicesModuleServicesFactory(
      ServicesModule module,
      Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider,
      Provider<BelritraBootstrap> storageProvider) {
    // Assertions guard construction only when enabled on the VM; otherwise a null provider is
    // caught no earlier than the first get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public ScandiumServiceManager get() {
    ScandiumServiceManager provided =
        module.provideScanServiceManager(
            contextProvider.get(), appInfoProvider.get(), storageProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ScandiumServiceManager> create(
      ServicesModule module,
      Provider<Context> contextProvider,
      Provider<AppInfo> appInfoProvider,
      Provider<BelritraBootstrap> storageProvider) {
    return new ServicesModuleServicesFactory(module, contextProvider, appInfoProvider, storageProvider);
  }
}
