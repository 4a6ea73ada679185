/*
 * Produces a BroadcastNetworkMonitor per get() by passing the provider's context to
 * ServicesModule.provideTaskStore, rejecting a null result with NullPointerException.
 */
package com.belritra.scandium;

import android.content.Context;

import com.belritra.scandium.network.BroadcastNetworkMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServicesModuleTaskStoreFactory implements Factory<BroadcastNetworkMonitor> {
  private final ServicesModule module;

  private final Provider<Context> contextProvider;

  public ServicesModuleTaskStoreFactory(
      ServicesModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public BroadcastNetworkMonitor get() {
    // Nothing is cached, so two calls yield two separate monitors, each built with the context
    // current at that call.
    BroadcastNetworkMonitor provided = module.provideTaskStore(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BroadcastNetworkMonitor> create(
      ServicesModule module, Provider<Context> contextProvider) {
    // Returns the same object the constructor would, typed only as Factory.
    return new ServicesModuleTaskStoreFactory(module, contextProvider);
  }
}
