/*
 * Dagger members injector for ExternalAuthPresenter. It has no base-class injector and just sets
 * api, analytics, session and navigation from their providers. The presenter's constructor calls
 * inject only after building the auth URL, so these fields are not yet set while the URL is built.
 */
package com.belritra.scandium.ui.auth;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.AppDialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExternalAuthPresenter_MembersInjector implements MembersInjector<ExternalAuthPresenter> {
  private final Provider<AppInfo> apiProvider;
  private final Provider<EventReporter> analyticsProvider;
  private final Provider<BelritraBootstrap> sessionProvider;
  private final Provider<AppDialogs> navigationProvider;

  public ExternalAuthPresenter_MembersInjector(
      Provider<AppInfo> apiProvider,
      Provider<EventReporter> analyticsProvider,
      Provider<BelritraBootstrap> sessionProvider,
      Provider<AppDialogs> navigationProvider) {
    // These asserts only check when assertions are enabled at run time.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
  }

  @Override
  public void injectMembers(ExternalAuthPresenter instance) {
    // Null is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order, each from a fresh get on its provider.
    instance.api = apiProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.session = sessionProvider.get();
    instance.navigation = navigationProvider.get();
  }

  /**
   * Static factory taking the same arguments in the same order as the constructor.
   */
  public static MembersInjector<ExternalAuthPresenter> create(
      Provider<AppInfo> apiProvider,
      Provider<EventReporter> analyticsProvider,
      Provider<BelritraBootstrap> sessionProvider,
      Provider<AppDialogs> navigationProvider) {
    return new ExternalAuthPresenter_MembersInjector(
        apiProvider, analyticsProvider, sessionProvider, navigationProvider);
  }
}
