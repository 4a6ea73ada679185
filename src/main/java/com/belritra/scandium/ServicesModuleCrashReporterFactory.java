/*
 * Produces a CrashReporter per get() by fetching AppInfo from its provider and passing it to
 * ServicesModule.provideCrashReporter; a null result raises NullPointerException.
 */
package com.belritra.scandium;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServicesModuleCrashReporterFactory implements Factory<CrashReporter> {
  private final ServicesModule module;

  private final Provider<AppInfo> appInfoProvider;

  public ServicesModuleCrashReporterFactory(
      ServicesModule module, Provider<AppInfo> appInfoProvider) {
    assert module != null;
    this.module = module;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public CrashReporter get() {
    // AppInfo is requested on each call, so the reporter gets whatever instance the provider
    // yields then, not one fixed at construction.
    CrashReporter provided = module.provideCrashReporter(appInfoProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CrashReporter> create(
      ServicesModule module, Provider<AppInfo> appInfoProvider) {
    return new ServicesModuleCrashReporterFactory(module, appInfoProvider);
  }
}
