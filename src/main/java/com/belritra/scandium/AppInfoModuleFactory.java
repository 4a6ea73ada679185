/*
 * Supplies AppInfo on demand: each get() pulls a context from the provider, hands it to
 * AppInfoModule.provideAppInfo and turns a null result into a NullPointerException.
 */
package com.belritra.scandium;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppInfoModuleFactory implements Factory<AppInfo> {
  private final AppInfoModule module;

  private final Provider<Context> contextProvider;

  public AppInfoModuleFactory(AppInfoModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppInfo get() {
    // The context is fetched on every call, not at construction, so the provider is consulted anew
    // each time.
    AppInfo provided = module.provideAppInfo(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppInfo> create(AppInfoModule module, Provider<Context> contextProvider) {
    return new AppInfoModuleFactory(module, contextProvider);
  }
}
