/*
 * Fills the @Inject fields of an IntroViewModel, using one Provider per service, after the base
 * view model's injector has run. Instances come from create or the constructor, which keep the
 * given providers. injectMembers then calls each provider's get once per injection and assigns the
 * result straight into the package-private fields, which sharing a package allows.
 */
package com.belritra.scandium.ui.intro;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.navigation.FragmentStateActivityViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntroViewModel_MembersInjector
    implements MembersInjector<IntroViewModel> {
  /**
   * Injects the fields declared in FragmentStateActivityViewModel. It runs first, so the base
   * fields are filled before the ones below.
   */
  private final MembersInjector<FragmentStateActivityViewModel<IntroViewModel.Step>>
      baseInjector;
  private final Provider<EventReporter> analyticsProvider;
  private final Provider<AppInfo> settingsProvider;
  private final Provider<BelritraBootstrap> sessionManagerProvider;
  private final Provider<ResourceProvider> resourcesProvider;
  private final Provider<ScreenMetrics> dimensionsProvider;
  private final Provider<AppDialogs> authControllerProvider;

  public IntroViewModel_MembersInjector(
      MembersInjector<FragmentStateActivityViewModel<IntroViewModel.Step>> baseInjector,
      Provider<EventReporter> analyticsProvider,
      Provider<AppInfo> settingsProvider,
      Provider<BelritraBootstrap> sessionManagerProvider,
      Provider<ResourceProvider> resourcesProvider,
      Provider<ScreenMetrics> dimensionsProvider,
      Provider<AppDialogs> authControllerProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null provider is stored
    // and fails only when injectMembers uses it.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert resourcesProvider != null;
    this.resourcesProvider = resourcesProvider;
    assert dimensionsProvider != null;
    this.dimensionsProvider = dimensionsProvider;
    assert authControllerProvider != null;
    this.authControllerProvider = authControllerProvider;
  }

  @Override
  public void injectMembers(IntroViewModel instance) {
    if (instance == null) {
      // A null instance fails at once instead of partway through the assignments.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.analytics = analyticsProvider.get();
    // settingsProvider fills the field named appSettings.
    instance.appSettings = settingsProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.resources = resourcesProvider.get();
    instance.dimensions = dimensionsProvider.get();
    instance.authController = authControllerProvider.get();
  }

  public static MembersInjector<IntroViewModel> create(
      MembersInjector<FragmentStateActivityViewModel<IntroViewModel.Step>> baseInjector,
      Provider<EventReporter> analyticsProvider,
      Provider<AppInfo> settingsProvider,
      Provider<BelritraBootstrap> sessionManagerProvider,
      Provider<ResourceProvider> resourcesProvider,
      Provider<ScreenMetrics> dimensionsProvider,
      Provider<AppDialogs> authControllerProvider) {
    // Same as calling the constructor, with the result typed as the MembersInjector interface.
    return new IntroViewModel_MembersInjector(
        baseInjector, analyticsProvider, settingsProvider, sessionManagerProvider, resourcesProvider, dimensionsProvider, authControllerProvider);
  }
}
