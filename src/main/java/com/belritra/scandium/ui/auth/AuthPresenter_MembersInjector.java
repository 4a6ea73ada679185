/*
 * Dagger members injector for AuthPresenter. It runs the injector for the generic
 * ActivityViewModel base first, then fills session and api from their providers, so base-class
 * fields are set before the subclass's own.
 */
package com.belritra.scandium.ui.auth;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.navigation.ActivityViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthPresenter_MembersInjector implements MembersInjector<AuthPresenter> {
  private final MembersInjector<ActivityViewModel<AuthPresenter.AuthScreen>> presenterInjector;
  private final Provider<BelritraBootstrap> sessionProvider;
  private final Provider<AppInfo> apiProvider;

  public AuthPresenter_MembersInjector(
      MembersInjector<ActivityViewModel<AuthPresenter.AuthScreen>> presenterInjector,
      Provider<BelritraBootstrap> sessionProvider,
      Provider<AppInfo> apiProvider) {
    // The asserts only check when the JVM runs with assertions enabled; otherwise a null provider
    // shows up later as a NullPointerException in injectMembers.
    assert presenterInjector != null;
    this.presenterInjector = presenterInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(AuthPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    presenterInjector.injectMembers(instance);
    // Each provider's get is called once per injection, so the provider's scope decides whether
    // instances share one session.
    instance.session = sessionProvider.get();
    instance.api = apiProvider.get();
  }

  /**
   * Static factory equal to calling the constructor.
   */
  public static MembersInjector<AuthPresenter> create(
      MembersInjector<ActivityViewModel<AuthPresenter.AuthScreen>> presenterInjector,
      Provider<BelritraBootstrap> sessionProvider,
      Provider<AppInfo> apiProvider) {
    return new AuthPresenter_MembersInjector(presenterInjector, sessionProvider, apiProvider);
  }
}
