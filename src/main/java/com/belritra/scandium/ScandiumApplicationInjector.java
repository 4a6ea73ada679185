/*
 * Copies four dependencies into a ScandiumApplication that already exists. It first runs the
 * base-class injector and then assigns the appInfo, services, crashReporter and storage fields
 * from their providers, each with a single get() call. Whether two injections share instances
 * depends on the providers passed in; AppComponent passes scoped ones.
 */
package com.belritra.scandium;

import android.app.Application;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.services.ScandiumServiceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/** Injects the members of {@link ScandiumApplication}. */
public final class ScandiumApplicationInjector implements MembersInjector<ScandiumApplication> {
  private final MembersInjector<Application> applicationBaseInjector;

  private final Provider<AppInfo> preferencesProvider;

  private final Provider<ScandiumServiceManager> serviceManagerProvider;

  private final Provider<CrashReporter> crashReporterProvider;

  private final Provider<BelritraBootstrap> bootstrapProvider;

  /**
   * The parameter storageProvider is stored as bootstrapProvider, and preferencesProvider supplies
   * AppInfo. The asserts only check for null when Java assertions are enabled.
   */
  public ScandiumApplicationInjector(
      MembersInjector<Application> applicationBaseInjector, Provider<AppInfo>
      preferencesProvider, Provider<ScandiumServiceManager> serviceManagerProvider,
      Provider<CrashReporter> crashReporterProvider, Provider<BelritraBootstrap>
                                             storageProvider) {
    assert applicationBaseInjector != null;
    this.applicationBaseInjector = applicationBaseInjector;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert serviceManagerProvider != null;
    this.serviceManagerProvider = serviceManagerProvider;
    assert crashReporterProvider != null;
    this.crashReporterProvider = crashReporterProvider;
    assert storageProvider != null;
    this.bootstrapProvider = storageProvider;
  }

  @Override
  public void injectMembers(ScandiumApplication instance) {
    // Rejects a null target before any provider is touched, so no get() call is made in that case.
    if (instance == null) {
      throw new NullPointerException(
          "Cannot inject members into a null reference");
    }
    // The base class is injected before the subclass fields. AppComponent passes a no-op injector
    // here.
    applicationBaseInjector.injectMembers(instance);
    // Each get() runs on every injectMembers call; with scoped providers, repeated injections
    // receive the same objects.
    instance.appInfo = preferencesProvider.get();
    instance.services = serviceManagerProvider.get();
    instance.crashReporter = crashReporterProvider.get();
    instance.storage = bootstrapProvider.get();
  }

  /**
   * Static factory used by AppComponent; it simply forwards to the constructor.
   */
  public static MembersInjector<ScandiumApplication> create(
      MembersInjector<Application> applicationBaseInjector,
      Provider<AppInfo> preferencesProvider,
      Provider<ScandiumServiceManager> serviceManagerProvider,
      Provider<CrashReporter> crashReporterProvider,
      Provider<BelritraBootstrap> storageProvider) {
    return new ScandiumApplicationInjector(
        applicationBaseInjector, preferencesProvider, serviceManagerProvider, crashReporterProvider, storageProvider);
  }
}
