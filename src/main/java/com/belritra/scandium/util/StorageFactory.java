/*
 * Adapts UtilModule.provideStorage to a Provider, supplying the context provider's value on each
 * call.
 */
package com.belritra.scandium.util;

import android.content.Context;

import com.belritra.scandium.logging.ScreenMetrics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StorageFactory implements Factory<ScreenMetrics> {
  private final UtilModule module;
  private final Provider<Context> contextProvider;

  public StorageFactory(UtilModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScreenMetrics get() {
    return createStorage();
  }

  /**
   * Reaches the module on every call, while the ScopedProvider in DaggerUtilComponent keeps the
   * first result. A null from the module becomes a NullPointerException here instead of reaching
   * injected code.
   */
  public ScreenMetrics createStorage() {
    ScreenMetrics provided = module.provideStorage(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ScreenMetrics> create(UtilModule module, Provider<Context> contextProvider) {
    return new StorageFactory(module, contextProvider);
  }
}
