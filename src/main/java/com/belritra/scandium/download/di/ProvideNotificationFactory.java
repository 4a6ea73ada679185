/*
 * Adapts UserModule.provideNotificationService to a Factory for FcmRegistrar, resolving Context
 * and AppConfig on every get(). DaggerUserComponent scopes it, so AuthService instances injected
 * by one component share one registrar.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.fcm.FcmRegistrar;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideNotificationFactory implements Factory<FcmRegistrar> {
  private final UserModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AppConfig> builderProvider;

  /**
   * Asserts check the inputs only when assertions are enabled.
   */
  public ProvideNotificationFactory(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override 
  public FcmRegistrar get() {  
    // The module result is checked for null before it is returned, so injection never stores a
    // null registrar.
    FcmRegistrar provided = module.provideNotificationService(contextProvider.get(), builderProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FcmRegistrar> create(UserModule module, Provider<Context> contextProvider, Provider<AppConfig> builderProvider) {  
    return new ProvideNotificationFactory(module, contextProvider, builderProvider);
  }
}
