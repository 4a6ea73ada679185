/*
 * Fills the five @Inject fields of an IntroLoadingViewModel from Dagger providers. create builds
 * an instance that holds the providers, and each injectMembers call takes a value from every
 * provider and assigns it directly to the view model's package-visible fields.
 */
package com.belritra.scandium.ui.intro;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.network.BroadcastNetworkMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoadingViewModelInjector implements MembersInjector<IntroLoadingViewModel> {
  private final Provider<AppInfo> cloudStatusProvider;
  private final Provider<EventReporter> eventTrackerProvider;
  private final Provider<BelritraBootstrap> deviceAccessProvider;
  private final Provider<BroadcastNetworkMonitor> networkMonitorProvider;
  private final Provider<ResourceProvider> stringResolverProvider;

  public LoadingViewModelInjector(Provider<AppInfo> cloudStatusProvider, Provider<EventReporter> eventTrackerProvider, Provider<BelritraBootstrap> deviceAccessProvider, Provider<BroadcastNetworkMonitor> networkMonitorProvider, Provider<ResourceProvider> stringResolverProvider) {  
    // These checks run only when the JVM has assertions enabled; otherwise a null provider
    // surfaces as a NullPointerException inside injectFields.
    assert cloudStatusProvider != null;
    this.cloudStatusProvider = cloudStatusProvider;
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert deviceAccessProvider != null;
    this.deviceAccessProvider = deviceAccessProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
    assert stringResolverProvider != null;
    this.stringResolverProvider = stringResolverProvider;
  }

  @Override
  public void injectMembers(final IntroLoadingViewModel instance) {  
    injectFields(instance);
  }

  public void injectFields(final IntroLoadingViewModel instance) {  
    // A null target is rejected explicitly before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get runs on every injection, so whether view models share instances depends on how each
    // provider is scoped. If a provider throws, the fields after it stay unassigned.
    instance.cloudStatus = cloudStatusProvider.get();
    instance.eventTracker = eventTrackerProvider.get();
    instance.deviceAccess = deviceAccessProvider.get();
    instance.networkMonitor = networkMonitorProvider.get();
    instance.stringResolver = stringResolverProvider.get();
  }

  /**
   * Static factory taking the same providers in the same order as the constructor.
   */
  public static MembersInjector<IntroLoadingViewModel> create(Provider<AppInfo> cloudStatusProvider, Provider<EventReporter> eventTrackerProvider, Provider<BelritraBootstrap> deviceAccessProvider, Provider<BroadcastNetworkMonitor> networkMonitorProvider, Provider<ResourceProvider> stringResolverProvider) {      return new LoadingViewModelInjector(cloudStatusProvider, eventTrackerProvider, deviceAccessProvider, networkMonitorProvider, stringResolverProvider);
  }
}
