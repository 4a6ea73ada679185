/*
 * Fills the eight injected fields of a BelritraBootstrap from providers given at creation. Each
 * injectMembers call asks every provider for a value, so whether the same instances come back
 * depends on the providers themselves. The injector can write the package-private fields because
 * it lives in the same package.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import com.belritra.logging.LogSink;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BelritraBootstrapInjector implements MembersInjector<BelritraBootstrap> {
  private final Provider<Context> contextProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<DeviceAccessManager> deviceAccessManagerProvider;

  private final Provider<DataService> dataServiceProvider;

  private final Provider<DownloadService> downloadServiceProvider;

  private final Provider<LogSink> localLoggerProvider;

  private final Provider<LogSink> globalLoggerProvider;

  public BelritraBootstrapInjector(
      Provider<Context> contextProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<AuthService> authServiceProvider,
      Provider<DeviceAccessManager> deviceAccessManagerProvider,
      Provider<DataService> dataServiceProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<LogSink> localLoggerProvider,
      Provider<LogSink> globalLoggerProvider) {
    // The asserts check only when the VM runs with assertions enabled; otherwise a null provider
    // is stored and fails with a NullPointerException on the first injectMembers call.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert appConfigProvider != null;
    this.appConfigProvider = appConfigProvider;
    assert authServiceProvider != null;
    this.authServiceProvider = authServiceProvider;
    assert deviceAccessManagerProvider != null;
    this.deviceAccessManagerProvider = deviceAccessManagerProvider;
    assert dataServiceProvider != null;
    this.dataServiceProvider = dataServiceProvider;
    assert downloadServiceProvider != null;
    this.downloadServiceProvider = downloadServiceProvider;
    assert localLoggerProvider != null;
    this.localLoggerProvider = localLoggerProvider;
    assert globalLoggerProvider != null;
    this.globalLoggerProvider = globalLoggerProvider;
  }

  @Override
  public void injectMembers(BelritraBootstrap instance) {
    // Checked before any provider.get(), so a null target triggers no provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Overwrites the context that the BelritraBootstrap constructor set.
    instance.context = contextProvider.get();
    // Fields are written in declaration order; if a provider throws, the fields before it are
    // already assigned and the rest keep their old values.
    instance.appConfig = appConfigProvider.get();
    instance.authService = authServiceProvider.get();
    instance.deviceAccessManager = deviceAccessManagerProvider.get();
    instance.dataService = dataServiceProvider.get();
    instance.downloadService = downloadServiceProvider.get();
    instance.localLogger = localLoggerProvider.get();
    instance.globalLogger = globalLoggerProvider.get();
  }

  /**
   * Static factory equivalent to the constructor, returned as the MembersInjector interface type.
   */
  public static MembersInjector<BelritraBootstrap> create(
      Provider<Context> contextProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<AuthService> authServiceProvider,
      Provider<DeviceAccessManager> deviceAccessManagerProvider,
      Provider<DataService> dataServiceProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<LogSink> localLoggerProvider,
      Provider<LogSink> globalLoggerProvider) {
    return new BelritraBootstrapInjector(
        contextProvider, appConfigProvider, authServiceProvider, deviceAccessManagerProvider,
        dataServiceProvider, downloadServiceProvider, localLoggerProvider, globalLoggerProvider);
  }
}
