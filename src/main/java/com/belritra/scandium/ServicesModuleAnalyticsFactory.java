/*
 * Produces an EventReporter on demand: each get() obtains a context and a ResourceProvider from
 * their providers, passes both to ServicesModule.provideAnalytics, and converts a null result into
 * a NullPointerException.
 */
package com.belritra.scandium;

import android.content.Context;

import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServicesModuleAnalyticsFactory implements Factory<EventReporter> {
  private final ServicesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ResourceProvider> networkConfigProvider;

  public ServicesModuleAnalyticsFactory(
      ServicesModule module,
      Provider<Context> contextProvider,
      Provider<ResourceProvider> networkConfigProvider) {
    // These asserts run only when assertions are enabled on the VM, so otherwise a null module or
    // provider passes construction and fails later inside get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert networkConfigProvider != null;
    this.networkConfigProvider = networkConfigProvider;
  }

  @Override
  public EventReporter get() {
    // Arguments evaluate left to right, so the context provider is queried before the resource
    // provider on every call.
    EventReporter provided =
        module.provideAnalytics(contextProvider.get(), networkConfigProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<EventReporter> create(
      ServicesModule module,
      Provider<Context> contextProvider,
      Provider<ResourceProvider> networkConfigProvider) {
    return new ServicesModuleAnalyticsFactory(module, contextProvider, networkConfigProvider);
  }
}
