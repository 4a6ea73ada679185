/*
 * Injects a UriOpener by setting its appComponent from the provider on each call, with no parent
 * injector to run first. A null instance throws NullPointerException.
 */
package com.belritra.scandium.services;

import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.MembersInjector;

public final class UriOpenerMembersInjector implements MembersInjector<UriOpener> {
  private final javax.inject.Provider<BelritraBootstrap> appComponentProvider;

  public UriOpenerMembersInjector(javax.inject.Provider<BelritraBootstrap> appComponentProvider) {
    // Checked only when Java assertions are enabled.
    assert appComponentProvider != null;
    this.appComponentProvider = appComponentProvider;
  }

  @Override
  public void injectMembers(UriOpener instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appComponent = appComponentProvider.get();
  }

  public static MembersInjector<UriOpener> create(
      javax.inject.Provider<BelritraBootstrap> appComponentProvider) {
    return new UriOpenerMembersInjector(appComponentProvider);
  }
}
