/*
 * Dagger members injector for RequestListPresenter: it keeps one provider per @Inject field and,
 * on injectMembers, sets the presenter's resourceProvider, serviceBinding and networkMonitor
 * fields from a fresh get() on each. The presenter's constructor reads networkMonitor right after
 * its component.inject call, so that field must be filled by then.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.net.deferred.DeferredServiceBinder;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.ui.ServiceBinding;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestListPresenterInjector implements MembersInjector<RequestListPresenter> {
  private final Provider<ResourceProvider> resourceProviderProvider;

  private final Provider<ServiceBinding<DeferredServiceBinder>> serviceBindingProvider;

  private final Provider<BroadcastNetworkMonitor> networkMonitorProvider;

  public RequestListPresenterInjector(
      Provider<ResourceProvider> resourceProviderProvider, Provider<ServiceBinding<DeferredServiceBinder>> serviceBindingProvider, Provider<BroadcastNetworkMonitor> networkMonitorProvider) {  
    // Each assert is checked only when assertions are enabled at runtime.
    assert resourceProviderProvider != null;
    this.resourceProviderProvider = resourceProviderProvider;  
    assert serviceBindingProvider != null;
    this.serviceBindingProvider = serviceBindingProvider;  
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public void injectMembers(RequestListPresenter instance) {  
    // A null target is rejected with an explicit message before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Providers are asked again on every injection; whether that yields shared instances depends
    // on how each provider is scoped.
    instance.resourceProvider = resourceProviderProvider.get();  
    instance.serviceBinding = serviceBindingProvider.get();  
    instance.networkMonitor = networkMonitorProvider.get();
  }

  /**
   * Static factory that returns the injector through its MembersInjector interface.
   */
  public static MembersInjector<RequestListPresenter> create(
      Provider<ResourceProvider> resourceProviderProvider, Provider<ServiceBinding<DeferredServiceBinder>> serviceBindingProvider, Provider<BroadcastNetworkMonitor> networkMonitorProvider) {  
    return new RequestListPresenterInjector(resourceProviderProvider, serviceBindingProvider, networkMonitorProvider);
  }
}
