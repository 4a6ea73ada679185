/*
 * Wraps UtilModule.provideGson as a Provider, calling the module on every get and turning a null
 * result into a NullPointerException. Caching is left to the ScopedProvider in
 * DaggerUtilComponent.
 */
package com.belritra.scandium.util;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class GsonFactory implements Factory<Gson> {
  private final UtilModule module;

  public GsonFactory(UtilModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    return createGson();
  }

  public Gson createGson() {
    Gson provided = module.provideGson();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(UtilModule module) {
    return new GsonFactory(module);
  }
}
