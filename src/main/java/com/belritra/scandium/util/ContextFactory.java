/*
 * Supplies the application Context to Dagger by asking UtilModule for it and refusing a null
 * result; get and createApplicationContext return the same value.
 */
package com.belritra.scandium.util;

import android.content.Context;

import dagger.internal.Factory;

public final class ContextFactory implements Factory<Context> {
  private final UtilModule module;

  public ContextFactory(UtilModule module) {
    // Checked only when assertions are enabled; otherwise a null module surfaces at the first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    // Asks the module anew on every call, so nothing is cached here.
    return createApplicationContext();
  }

  public Context createApplicationContext() {
    Context provided = module.provideApplicationContext();
    // A null from provideApplicationContext fails here, at creation, rather than at the use site.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(UtilModule module) {
    return new ContextFactory(module);
  }
}
