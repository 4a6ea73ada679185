/*
 * Dagger members injector for ExternalAuthFragment: it runs the BaseFragment injector first and
 * then sets session from its provider.
 */
package com.belritra.scandium.ui.auth;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.navigation.BaseFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExternalAuthFragment_MembersInjector implements MembersInjector<ExternalAuthFragment> {
  private final MembersInjector<BaseFragment> fragmentInjector;
  private final Provider<BelritraBootstrap> sessionProvider;

  public ExternalAuthFragment_MembersInjector(
      MembersInjector<BaseFragment> fragmentInjector,
      Provider<BelritraBootstrap> sessionProvider) {
    // With assertions disabled a null argument is stored as it is.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(ExternalAuthFragment instance) {
    // A null instance fails at once, before the base injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentInjector.injectMembers(instance);
    instance.session = sessionProvider.get();
  }

  /**
   * Static factory doing the same as the constructor.
   */
  public static MembersInjector<ExternalAuthFragment> create(
      MembersInjector<BaseFragment> fragmentInjector,
      Provider<BelritraBootstrap> sessionProvider) {
    return new ExternalAuthFragment_MembersInjector(fragmentInjector, sessionProvider);
  }
}
