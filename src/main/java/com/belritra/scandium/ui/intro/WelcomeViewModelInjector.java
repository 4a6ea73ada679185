/*
 * Fills the five @Inject fields of an IntroWelcomeViewModel from Dagger providers, including the
 * LocalDevDialog used for the environment picker. create wraps the providers in a new injector,
 * and each injection takes one value from every provider and writes it to the view model's
 * package-visible fields.
 */
package com.belritra.scandium.ui.intro;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.ui.common.LocalDevDialog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeViewModelInjector implements MembersInjector<IntroWelcomeViewModel> {
  private final Provider<AppInfo> cloudStatusProvider;
  private final Provider<EventReporter> eventTrackerProvider;
  private final Provider<BelritraBootstrap> deviceAccessProvider;
  private final Provider<LocalDevDialog> confirmerProvider;
  private final Provider<ResourceProvider> stringResolverProvider;

  public WelcomeViewModelInjector(Provider<AppInfo> cloudStatusProvider, Provider<EventReporter> eventTrackerProvider, Provider<BelritraBootstrap> deviceAccessProvider, Provider<LocalDevDialog> confirmerProvider, Provider<ResourceProvider> stringResolverProvider) {  
    // Active only when assertions are enabled at runtime; they do not replace the explicit null
    // check in injectFields.
    assert cloudStatusProvider != null;
    this.cloudStatusProvider = cloudStatusProvider;
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert deviceAccessProvider != null;
    this.deviceAccessProvider = deviceAccessProvider;
    assert confirmerProvider != null;
    this.confirmerProvider = confirmerProvider;
    assert stringResolverProvider != null;
    this.stringResolverProvider = stringResolverProvider;
  }

  @Override
  public void injectMembers(final IntroWelcomeViewModel instance) {  
    injectFields(instance);
  }

  public void injectFields(final IntroWelcomeViewModel instance) {  
    // A null target fails fast with a descriptive message before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // All five fields are set in one pass in this fixed order; a provider that throws leaves the
    // later fields null.
    instance.cloudStatus = cloudStatusProvider.get();
    instance.eventTracker = eventTrackerProvider.get();
    instance.deviceAccess = deviceAccessProvider.get();
    instance.confirmer = confirmerProvider.get();
    instance.stringResolver = stringResolverProvider.get();
  }

  /**
   * Static factory that mirrors the constructor's argument order.
   */
  public static MembersInjector<IntroWelcomeViewModel> create(Provider<AppInfo> cloudStatusProvider, Provider<EventReporter> eventTrackerProvider, Provider<BelritraBootstrap> deviceAccessProvider, Provider<LocalDevDialog> confirmerProvider, Provider<ResourceProvider> stringResolverProvider) {      return new WelcomeViewModelInjector(cloudStatusProvider, eventTrackerProvider, deviceAccessProvider, confirmerProvider, stringResolverProvider);
  }
}
