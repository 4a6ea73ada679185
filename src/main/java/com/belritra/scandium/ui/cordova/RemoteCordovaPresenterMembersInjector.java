/*
 * Dagger members injector for RemoteCordovaPresenter: it runs the BaseWebView injector on the
 * instance, then sets hostProvider from serverInfoProvider.
 */
package com.belritra.scandium.ui.cordova;

import com.belritra.scandium.ui.common.LocalDevDialog;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class RemoteCordovaPresenterMembersInjector implements MembersInjector<RemoteCordovaPresenter> {
  private final MembersInjector<BaseWebView> superInjector;
  private final Provider<LocalDevDialog> serverInfoProvider;

  public RemoteCordovaPresenterMembersInjector(
      MembersInjector<BaseWebView> superInjector,
      Provider<LocalDevDialog> serverInfoProvider) {
    assert superInjector != null;
    this.superInjector = superInjector;
    assert serverInfoProvider != null;
    this.serverInfoProvider = serverInfoProvider;
  }

  @Override
  public void injectMembers(RemoteCordovaPresenter instance) {
    // A null instance fails with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent injection comes first, so BaseWebView's members are set before hostProvider.
    superInjector.injectMembers(instance);
    instance.hostProvider = serverInfoProvider.get();
  }

  /**
   * Static factory that forwards both arguments to the constructor.
   */
  public static MembersInjector<RemoteCordovaPresenter> create(
      MembersInjector<BaseWebView> superInjector,
      Provider<LocalDevDialog> serverInfoProvider) {
    return new RemoteCordovaPresenterMembersInjector(superInjector, serverInfoProvider);
  }
}
