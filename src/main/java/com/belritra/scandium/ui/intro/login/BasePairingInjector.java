/*
 * Injects the three dependencies of BasePairingViewModel. The event reporter and resource provider
 * are fetched eagerly, while the network monitor is wrapped in a lazy holder so that its provider
 * is consulted only when the view model first needs it.
 */
package com.belritra.scandium.ui.intro.login;

import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.network.BroadcastNetworkMonitor;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;

import javax.inject.Provider;

public final class BasePairingInjector implements MembersInjector<BasePairingViewModel> {
  private final Provider<EventReporter> eventTrackerProvider;
  private final Provider<ResourceProvider> stringResolverProvider;
  private final Provider<BroadcastNetworkMonitor> networkMonitorProvider;

  public BasePairingInjector(Provider<EventReporter> eventTrackerProvider, Provider<ResourceProvider> stringResolverProvider, Provider<BroadcastNetworkMonitor> networkMonitorProvider) {  
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert stringResolverProvider != null;
    this.stringResolverProvider = stringResolverProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public void injectMembers(final BasePairingViewModel instance) {  
    injectFields(instance);
  }

  /**
   * The parameter is the abstract base type, so any subclass instance gets these three fields;
   * fields declared by a subclass are not touched here.
   */
  public void injectFields(final BasePairingViewModel instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.eventTracker = eventTrackerProvider.get();
    instance.stringResolver = stringResolverProvider.get();
    // DoubleCheckLazy calls the provider at most once, on the first get, and returns that same
    // instance afterwards. BasePairingViewModel calls get only in its generic error branch.
    instance.networkMonitor = DoubleCheckLazy.create(networkMonitorProvider);
  }

  public static MembersInjector<BasePairingViewModel> create(Provider<EventReporter> eventTrackerProvider, Provider<ResourceProvider> stringResolverProvider, Provider<BroadcastNetworkMonitor> networkMonitorProvider) {      return new BasePairingInjector(eventTrackerProvider, stringResolverProvider, networkMonitorProvider);
  }
}
