/*
 * Dagger members injector for LoginActivity. It first runs the parent injector for the
 * QrLoginViewModel fields, then sets session and userSwitcher from their providers. The null
 * asserts in the constructor only take effect when assertions are enabled.
 */
package com.belritra.scandium.ui.auth;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginMembersInjector implements MembersInjector<LoginActivity> {
  private final MembersInjector<QrLoginViewModel> parentInjector;
  private final Provider<AppInfo> sessionProvider;
  private final Provider<AppDialogs> userSwitcherProvider;

  public LoginMembersInjector(
      MembersInjector<QrLoginViewModel> parentInjector,
      Provider<AppInfo> sessionProvider,
      Provider<AppDialogs> userSwitcherProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert userSwitcherProvider != null;
    this.userSwitcherProvider = userSwitcherProvider;
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // Fails fast with a NullPointerException when there is nothing to inject into.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are set before this class's own fields.
    parentInjector.injectMembers(instance);
    // Each call asks the providers again, so every injection fetches the values afresh from the
    // bindings.
    instance.session = sessionProvider.get();
    instance.userSwitcher = userSwitcherProvider.get();
  }

  /**
   * Static factory that matches the constructor and takes the same three arguments.
   */
  public static MembersInjector<LoginActivity> create(
      MembersInjector<QrLoginViewModel> parentInjector,
      Provider<AppInfo> sessionProvider,
      Provider<AppDialogs> userSwitcherProvider) {
    return new LoginMembersInjector(parentInjector, sessionProvider, userSwitcherProvider);
  }
}
