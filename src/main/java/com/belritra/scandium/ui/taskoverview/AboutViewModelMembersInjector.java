/*
 * Fills the four injected fields of AboutViewModel from providers. The constructor, usually
 * reached through create, stores one provider per field. injectMembers delegates to injectFields,
 * which calls get() on each provider and writes the result straight into the package-private
 * fields. Each injection makes a fresh get() call, so whether instances are shared depends on how
 * each provider is scoped.
 */
package com.belritra.scandium.ui.taskoverview;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutViewModelMembersInjector implements MembersInjector<AboutViewModel> {
  private final Provider<AppInfo> versionInfoProvider;
  private final Provider<EventReporter> analyticsProvider;
  private final Provider<BelritraBootstrap> sessionManagerProvider;
  private final Provider<ResourceProvider> resourcesProvider;

  @Override
  public void injectMembers(AboutViewModel instance) {
    injectFields(instance);
  }

  public AboutViewModelMembersInjector(
      Provider<AppInfo> versionInfoProvider,
      Provider<EventReporter> analyticsProvider,
      Provider<BelritraBootstrap> sessionManagerProvider,
      Provider<ResourceProvider> resourcesProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later at get().
    assert versionInfoProvider != null;
    this.versionInfoProvider = versionInfoProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert resourcesProvider != null;
    this.resourcesProvider = resourcesProvider;
  }

  public void injectFields(AboutViewModel instance) {
    // A null target is rejected with a NullPointerException before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.versionInfo = versionInfoProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.resources = resourcesProvider.get();
  }

  /**
   * Static factory that returns the injector typed as a MembersInjector.
   */
  public static MembersInjector<AboutViewModel> create(
      Provider<AppInfo> versionInfoProvider,
      Provider<EventReporter> analyticsProvider,
      Provider<BelritraBootstrap> sessionManagerProvider,
      Provider<ResourceProvider> resourcesProvider) {
    return new AboutViewModelMembersInjector(
        versionInfoProvider, analyticsProvider, sessionManagerProvider, resourcesProvider);
  }
}
