/*
 * Fills the injected fields of a QrLoginViewModel. The base class fields are filled first through
 * the base injector, then the screen metrics and the bootstrap, each fetched from its provider on
 * every injection. create is a static factory taking the same three dependencies as the
 * constructor.
 */
package com.belritra.scandium.ui.intro.login;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ScreenMetrics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QrLoginViewModel_MembersInjector
    implements MembersInjector<QrLoginViewModel> {
  private final MembersInjector<BasePairingViewModel> baseInjector;
  private final Provider<ScreenMetrics> screenMetricsProvider;
  private final Provider<BelritraBootstrap> bootstrapProvider;

  public QrLoginViewModel_MembersInjector(
      MembersInjector<BasePairingViewModel> baseInjector,
      Provider<ScreenMetrics> screenMetricsProvider,
      Provider<BelritraBootstrap> bootstrapProvider) {
    // These checks run only when the JVM has assertions enabled, so a null provider may pass
    // unnoticed until injection.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert screenMetricsProvider != null;
    this.screenMetricsProvider = screenMetricsProvider;
    assert bootstrapProvider != null;
    this.bootstrapProvider = bootstrapProvider;
  }

  @Override
  public void injectMembers(QrLoginViewModel instance) {
    // A null target fails before the base injector is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields come first, then this class's own two fields.
    baseInjector.injectMembers(instance);
    instance.loginService = screenMetricsProvider.get();
    instance.loginManager = bootstrapProvider.get();
  }

  public static MembersInjector<QrLoginViewModel> create(
      MembersInjector<BasePairingViewModel> baseInjector,
      Provider<ScreenMetrics> screenMetricsProvider,
      Provider<BelritraBootstrap> bootstrapProvider) {
    return new QrLoginViewModel_MembersInjector(baseInjector, screenMetricsProvider, bootstrapProvider);
  }
}
