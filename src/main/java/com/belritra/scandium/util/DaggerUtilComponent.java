/*
 * Builds the util object graph from one UtilModule. Each of the four providers wraps a module
 * factory in a ScopedProvider, so every getter returns the same instance on repeated calls. The
 * builder must receive a module before build is called, and the cache and storage factories share
 * one context provider.
 */
package com.belritra.scandium.util;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerUtilComponent implements UtilComponent {
  private Provider<Context> contextProvider;
  private Provider<Gson> gsonProvider;
  private Provider<ResourceProvider> cacheProvider;
  private Provider<ScreenMetrics> storageProvider;

  private DaggerUtilComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder(); }

  private void initialize(final Builder builder) {

    this.contextProvider = ScopedProvider.create(ContextFactory.create(builder.module));
    this.gsonProvider = ScopedProvider.create(GsonFactory.create(builder.module));
    // The context provider is created first because the cache and storage factories take it as an
    // argument. As a result, both receive the same scoped context instance.
    this.cacheProvider = ScopedProvider.create(CacheFactory.create(builder.module, contextProvider));
    this.storageProvider = ScopedProvider.create(StorageFactory.create(builder.module, contextProvider));
  }

  @Override
  public Context getApplicationContext() {
    return contextProvider.get();
  }

  @Override
  public Gson getGson() {
    return gsonProvider.get();
  }

  @Override
  public ResourceProvider getCache() {
    return cacheProvider.get();
  }

  @Override
  public ScreenMetrics getStorage() {
    return storageProvider.get();
  }

  public static final class Builder {
    private UtilModule module;

    private Builder() {  }

    public UtilComponent build() {
      // Calling build without setModule fails with IllegalStateException, while setModule(null)
      // fails earlier with NullPointerException.
      if (module == null) {
        throw new IllegalStateException("utilModule must be set");
      }
      return new DaggerUtilComponent(this);
    }

    public Builder setModule(UtilModule module) {
      if (module == null) {
        throw new NullPointerException("utilModule");
      }
      this.module = module;
      return this;
    }
  }
}
