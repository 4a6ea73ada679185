/*
 * Adapts UtilModule.provideCache to a Provider, passing it the value from the context provider and
 * refusing null results.
 */
package com.belritra.scandium.util;

import android.content.Context;

import com.belritra.scandium.logging.ResourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheFactory implements Factory<ResourceProvider> {
  private final UtilModule module;
  private final Provider<Context> contextProvider;

  public CacheFactory(UtilModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ResourceProvider get() {
    // Each call reaches the module again. DaggerUtilComponent wraps this factory in a
    // ScopedProvider, which keeps the first result.
    return createCache();
  }

  public ResourceProvider createCache() {
    ResourceProvider provided = module.provideCache(contextProvider.get());
    // A null from the module is turned into a NullPointerException here instead of reaching
    // injected code.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ResourceProvider> create(UtilModule module, Provider<Context> contextProvider) {
    return new CacheFactory(module, contextProvider);
  }
}
