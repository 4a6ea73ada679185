/*
 * Fills the four injected fields of DbStatusViewModel from providers. The constructor, usually
 * reached through create, keeps one provider per field. injectMembers delegates to injectFields,
 * which assigns each provider's get() result straight into the package-private fields. A fresh
 * get() is made on every injection, so whether the context, theme presenter, resources or service
 * binding are shared depends on each provider's scoping.
 */
package com.belritra.scandium.ui.taskoverview;

import android.content.Context;

import com.belritra.scandium.datastorage.DataStorageBinder;
import com.belritra.scandium.ui.ServiceBinding;
import com.belritra.scandium.ui.theme.ThemePresenter;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DbStatusViewModelMembersInjector implements MembersInjector<DbStatusViewModel> {
  private final Provider<Context> contextProvider;
  private final Provider<ThemePresenter> themeProvider;
  private final Provider<ResourceProvider> resourcesProvider;
  private final Provider<ServiceBinding<DataStorageBinder>> serviceHolderProvider;

  @Override
  public void injectMembers(DbStatusViewModel instance) {
    injectFields(instance);
  }

  public DbStatusViewModelMembersInjector(
      Provider<Context> contextProvider,
      Provider<ThemePresenter> themeProvider,
      Provider<ResourceProvider> resourcesProvider,
      Provider<ServiceBinding<DataStorageBinder>> serviceHolderProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider fails later when
    // injectFields calls get() on it.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert themeProvider != null;
    this.themeProvider = themeProvider;
    assert resourcesProvider != null;
    this.resourcesProvider = resourcesProvider;
    assert serviceHolderProvider != null;
    this.serviceHolderProvider = serviceHolderProvider;
  }

  public void injectFields(DbStatusViewModel instance) {
    // A null target is rejected with a NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.context = contextProvider.get();
    instance.theme = themeProvider.get();
    instance.resources = resourcesProvider.get();
    instance.serviceHolder = serviceHolderProvider.get();
  }

  /**
   * Static factory that returns the injector typed as a MembersInjector for the component to call.
   */
  public static MembersInjector<DbStatusViewModel> create(
      Provider<Context> contextProvider,
      Provider<ThemePresenter> themeProvider,
      Provider<ResourceProvider> resourcesProvider,
      Provider<ServiceBinding<DataStorageBinder>> serviceHolderProvider) {
    return new DbStatusViewModelMembersInjector(
        contextProvider, themeProvider, resourcesProvider, serviceHolderProvider);
  }
}
