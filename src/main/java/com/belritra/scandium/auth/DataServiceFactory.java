/*
 * Adapts DeviceModule.provideDataService to a Dagger Factory. Each get() fetches the current
 * context from its provider and asks the module for a new DataService, rejecting null. Nothing is
 * cached here; DaggerAppComponent wraps this factory in a ScopedProvider for that.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataServiceFactory implements Factory<DataService> {
  private final DeviceModule deviceModule;

  private final Provider<Context> contextProvider;

  public DataServiceFactory(DeviceModule deviceModule, Provider<Context> contextProvider) {
    assert deviceModule != null;
    this.deviceModule = deviceModule;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataService get() {
    DataService provided = deviceModule.provideDataService(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DataService> create(DeviceModule deviceModule, Provider<Context> contextProvider) {
    return new DataServiceFactory(deviceModule, contextProvider);
  }
}
