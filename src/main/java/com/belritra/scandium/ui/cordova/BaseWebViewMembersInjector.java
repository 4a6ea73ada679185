/*
 * Fills the three @Inject fields of BaseWebView (appInfo, bootstrap and localDevDialog) from
 * Dagger providers, after first passing the same instance to the injector for CordovaPresenter's
 * members. The static create builds the same object as the constructor. Each injectMembers call
 * asks every provider anew, so whether two web views share an instance depends on how each
 * provider is scoped.
 */
package com.belritra.scandium.ui.cordova;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.LocalDevDialog;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class BaseWebViewMembersInjector implements MembersInjector<BaseWebView> {
  private final MembersInjector<CordovaPresenter> superInjector;
  private final Provider<AppInfo> appInfoProvider;
  private final Provider<BelritraBootstrap> bootstrapProvider;
  private final Provider<LocalDevDialog> localDevDialogProvider;

  public BaseWebViewMembersInjector(
      MembersInjector<CordovaPresenter> superInjector,
      Provider<AppInfo> appInfoProvider,
      Provider<BelritraBootstrap> bootstrapProvider,
      Provider<LocalDevDialog> localDevDialogProvider) {
    // Asserts only run when the JVM has assertions enabled; otherwise a null argument is stored
    // here and only surfaces when injectMembers dereferences it.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert bootstrapProvider != null;
    this.bootstrapProvider = bootstrapProvider;
    assert localDevDialogProvider != null;
    this.localDevDialogProvider = localDevDialogProvider;
  }

  @Override
  public void injectMembers(BaseWebView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited members are filled first, so by the time this class's fields are assigned,
    // everything the superclass expects is already in place.
    superInjector.injectMembers(instance);
    instance.appInfo = appInfoProvider.get();
    instance.bootstrap = bootstrapProvider.get();
    instance.localDevDialog = localDevDialogProvider.get();
  }

  public static MembersInjector<BaseWebView> create(
      MembersInjector<CordovaPresenter> superInjector,
      Provider<AppInfo> appInfoProvider,
      Provider<BelritraBootstrap> bootstrapProvider,
      Provider<LocalDevDialog> localDevDialogProvider) {
    return new BaseWebViewMembersInjector(superInjector, appInfoProvider, bootstrapProvider, localDevDialogProvider);
  }
}
