/*
 * Dagger members injector for RequestDetailViewModel: it holds one provider per @Inject field and,
 * when injectMembers is called, assigns a fresh get() from each provider to the view model's
 * package-private resourceProvider and serviceBinding fields.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.net.deferred.DeferredServiceBinder;
import com.belritra.scandium.ui.ServiceBinding;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestDetailViewModelInjector implements MembersInjector<RequestDetailViewModel> {
  private final Provider<ResourceProvider> resourceProviderProvider;

  private final Provider<ServiceBinding<DeferredServiceBinder>> serviceBindingProvider;

  public RequestDetailViewModelInjector(
      Provider<ResourceProvider> resourceProviderProvider, Provider<ServiceBinding<DeferredServiceBinder>> serviceBindingProvider) {  
    // Assertions are checked only when enabled at runtime.
    assert resourceProviderProvider != null;
    this.resourceProviderProvider = resourceProviderProvider;  
    assert serviceBindingProvider != null;
    this.serviceBindingProvider = serviceBindingProvider;
  }

  @Override
  public void injectMembers(RequestDetailViewModel instance) {  
    // A null target is rejected with an explicit message before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.resourceProvider = resourceProviderProvider.get();  
    instance.serviceBinding = serviceBindingProvider.get();
  }

  /**
   * Static factory equivalent to the constructor, returning the injector through the
   * MembersInjector interface type.
   */
  public static MembersInjector<RequestDetailViewModel> create(
      Provider<ResourceProvider> resourceProviderProvider, Provider<ServiceBinding<DeferredServiceBinder>> serviceBindingProvider) {  
    return new RequestDetailViewModelInjector(resourceProviderProvider, serviceBindingProvider);
  }
}
