/*
 * Fills the injected fields of a LoginViewModel. The base class fields are filled first through
 * the base injector, then the bootstrap, device preferences and theme presenter. Each of these is
 * taken from its provider at injection time. The static create factory and the constructor take
 * the same four dependencies.
 */
package com.belritra.scandium.ui.intro.login;

import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.theme.ThemePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final MembersInjector<BasePairingViewModel> baseInjector;
  private final Provider<BelritraBootstrap> loginManagerProvider;
  private final Provider<DevicePreferences> preferencesProvider;
  private final Provider<ThemePresenter> observerProvider;

  public LoginViewModel_MembersInjector(
      MembersInjector<BasePairingViewModel> baseInjector,
      Provider<BelritraBootstrap> loginManagerProvider,
      Provider<DevicePreferences> preferencesProvider,
      Provider<ThemePresenter> observerProvider) {
    // These checks run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later, during injection.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert loginManagerProvider != null;
    this.loginManagerProvider = loginManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert observerProvider != null;
    this.observerProvider = observerProvider;
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    // A null target fails at once with a clear message instead of failing inside the base
    // injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are injected before this class's own fields, following the class
    // hierarchy.
    baseInjector.injectMembers(instance);
    // get() is called on every injection, so whether instances share a bootstrap, preferences or
    // presenter depends on each provider's scope.
    instance.loginManager = loginManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.observer = observerProvider.get();
  }

  public static MembersInjector<LoginViewModel> create(
      MembersInjector<BasePairingViewModel> baseInjector,
      Provider<BelritraBootstrap> loginManagerProvider,
      Provider<DevicePreferences> preferencesProvider,
      Provider<ThemePresenter> observerProvider) {
    return new LoginViewModel_MembersInjector(baseInjector, loginManagerProvider, preferencesProvider, observerProvider);
  }
}
