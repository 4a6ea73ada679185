/*
 * Supplies a VersionSyncManager to a Dagger graph: each call takes a context, an AppConfig and a
 * DataService from their providers and passes them to the module's provideVersionClient, turning a
 * null result into a NullPointerException.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.scandium.backend.version.VersionSyncManager;
import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.DataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvideBackendFactory
    implements Factory {
  private final UserModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppConfig> serviceProvider;

  private final Provider<DataService> settingsProvider;

  public ProvideBackendFactory(
      UserModule module,
      Provider<Context> contextProvider,
      Provider<AppConfig> serviceProvider,
      Provider<DataService> settingsProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise null arguments are stored
    // as they are.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public Object get() {
    // Untyped entry point for the raw Factory interface; it builds a new instance on each call
    // through provide.
    return provide();
  }

  public VersionSyncManager provide() {
    VersionSyncManager versionSyncManager = module.provideVersionClient(contextProvider.get(), serviceProvider.get(), settingsProvider.get());
    if (versionSyncManager == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return versionSyncManager;
  }

  /**
   * Returns the factory typed for VersionSyncManager.
   */
  public static Factory<VersionSyncManager> create(
      UserModule module,
      Provider<Context> contextProvider,
      Provider<AppConfig> serviceProvider,
      Provider<DataService> settingsProvider) {
    return new ProvideBackendFactory(module, contextProvider, serviceProvider, settingsProvider);
  }
}
