/*
 * Fills LocalServerWebViewEngine's LocalDevDialog field after running the injector for its
 * WebViewEngineDelegate base. The static create method builds the same object. The constructor's
 * null checks are asserts, so they are active only when assertions are enabled.
 */
package com.belritra.scandium.ui.webview;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.belritra.scandium.ui.common.LocalDevDialog;

public final class LocalServerWebViewEngineMembersInjector implements MembersInjector<LocalServerWebViewEngine> {
  private final MembersInjector<WebViewEngineDelegate> parentInjector;
  private final Provider<LocalDevDialog> localDevDialogProvider;

  public LocalServerWebViewEngineMembersInjector(
      MembersInjector<WebViewEngineDelegate> parentInjector,
      Provider<LocalDevDialog> localDevDialogProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert localDevDialogProvider != null;
    this.localDevDialogProvider = localDevDialogProvider;
  }

  @Override
  public void injectMembers(LocalServerWebViewEngine instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members go first, then the subclass field, which gets a fresh provider get() on each
    // call.
    parentInjector.injectMembers(instance);
    instance.localDevDialog = localDevDialogProvider.get();
  }

  public static MembersInjector<LocalServerWebViewEngine> create(
      MembersInjector<WebViewEngineDelegate> parentInjector,
      Provider<LocalDevDialog> localDevDialogProvider) {
    return new LocalServerWebViewEngineMembersInjector(parentInjector, localDevDialogProvider);
  }
}
