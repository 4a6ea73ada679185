/*
 * Fills the injected fields of an ActivityViewModel for Dagger. Superclass members are injected
 * first, then the bootstrap and the theme presenter are taken from their providers. Instances are
 * built by the static create factory.
 */
package com.belritra.scandium.ui.navigation;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.theme.ThemePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ViewModelMembersInjector<E extends Enum<E> & FragmentStateActivityViewModel.FragmentDescriptor>
    implements MembersInjector<ActivityViewModel<E>> {

  private final MembersInjector<FragmentStateActivityViewModel<E>> membersInjector;
  private final Provider<BelritraBootstrap> bootstrapProvider;
  private final Provider<ThemePresenter> themePresenterProvider;

  public ViewModelMembersInjector(MembersInjector<FragmentStateActivityViewModel<E>> membersInjector,
                                  Provider<BelritraBootstrap> bootstrapProvider,
                                  Provider<ThemePresenter> themePresenterProvider) {
    // These null checks only run when Java assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert bootstrapProvider != null;
    this.bootstrapProvider = bootstrapProvider;
    assert themePresenterProvider != null;
    this.themePresenterProvider = themePresenterProvider;
  }

  @Override
  public void injectMembers(ActivityViewModel<E> instance) {
    if (instance == null) {
      // A null instance is rejected before the superclass injector or any provider is called.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    membersInjector.injectMembers(instance);
    // Each injection asks the providers again, so whether instances are shared depends on how the
    // providers are scoped.
    instance.bootstrap = bootstrapProvider.get();
    instance.themePresenter = themePresenterProvider.get();
  }

  public static <E extends Enum<E> & FragmentStateActivityViewModel.FragmentDescriptor> MembersInjector<ActivityViewModel<E>> create(
      MembersInjector<FragmentStateActivityViewModel<E>> membersInjector,
      Provider<BelritraBootstrap> bootstrapProvider,
      Provider<ThemePresenter> themePresenterProvider) {
    return new ViewModelMembersInjector<>(membersInjector, bootstrapProvider, themePresenterProvider);
  }

}
