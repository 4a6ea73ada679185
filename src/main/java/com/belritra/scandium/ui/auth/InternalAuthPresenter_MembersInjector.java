/*
 * Dagger members injector for InternalAuthPresenter. It runs the LoginViewModel injector first,
 * then sets api and navigation from their providers, so base-class fields are ready before the
 * subclass fields.
 */
package com.belritra.scandium.ui.auth;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.intro.login.LoginViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InternalAuthPresenter_MembersInjector implements MembersInjector<InternalAuthPresenter> {
  private final MembersInjector<LoginViewModel> injector;
  private final Provider<AppInfo> apiProvider;
  private final Provider<AppDialogs> navigationProvider;

  public InternalAuthPresenter_MembersInjector(
      MembersInjector<LoginViewModel> injector,
      Provider<AppInfo> apiProvider,
      Provider<AppDialogs> navigationProvider) {
    // Checked only when assertions are enabled at run time.
    assert injector != null;
    this.injector = injector;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
  }

  @Override
  public void injectMembers(InternalAuthPresenter instance) {
    // Null is rejected before the base injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    injector.injectMembers(instance);
    instance.api = apiProvider.get();
    instance.navigation = navigationProvider.get();
  }

  /**
   * Static factory taking the same arguments as the constructor.
   */
  public static MembersInjector<InternalAuthPresenter> create(
      MembersInjector<LoginViewModel> injector,
      Provider<AppInfo> apiProvider,
      Provider<AppDialogs> navigationProvider) {
    return new InternalAuthPresenter_MembersInjector(injector, apiProvider, navigationProvider);
  }
}
