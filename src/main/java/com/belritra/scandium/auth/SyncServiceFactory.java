/*
 * Produces a DownloadService on every get() by asking its AuthService provider for the current
 * instance and passing it to DeviceModule.provideSyncService. A null result becomes a
 * NullPointerException. The single shared DownloadService comes from the ScopedProvider that
 * DaggerAppComponent wraps around this factory.
 */
package com.belritra.scandium.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncServiceFactory implements Factory<DownloadService> {
  private final DeviceModule deviceModule;

  private final Provider<AuthService> authServiceProvider;

  public SyncServiceFactory(DeviceModule deviceModule, Provider<AuthService> authServiceProvider) {
    assert deviceModule != null;
    this.deviceModule = deviceModule;
    assert authServiceProvider != null;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public DownloadService get() {
    DownloadService provided = deviceModule.provideSyncService(authServiceProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DownloadService> create(DeviceModule deviceModule, Provider<AuthService> authServiceProvider) {
    return new SyncServiceFactory(deviceModule, authServiceProvider);
  }
}
