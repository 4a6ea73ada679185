/*
 * Sets the single @Inject field of RequestItemViewModel, resourceProvider, from a provider each
 * time injectMembers is called, and throws NullPointerException for a null target. create is a
 * static shorthand for the constructor.
 */
package com.belritra.scandium.ui.taskoverview.footer;

import com.belritra.scandium.logging.ResourceProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestItemViewModelMembersInjector implements MembersInjector<RequestItemViewModel> {
  private final Provider<ResourceProvider> resourceProviderProvider;

  public RequestItemViewModelMembersInjector(Provider<ResourceProvider> resourceProviderProvider) {
    assert resourceProviderProvider != null;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public void injectMembers(RequestItemViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get on every injection, so rows share a ResourceProvider only if the provider is
    // scoped.
    instance.resourceProvider = resourceProviderProvider.get();
  }

  public static MembersInjector<RequestItemViewModel> create(Provider<ResourceProvider> resourceProviderProvider) {
    return new RequestItemViewModelMembersInjector(resourceProviderProvider);
  }
}
