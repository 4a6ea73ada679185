/*
 * Fills BridgeAccessPlugin's injected field. It first applies the CordovaPlugin-level injector,
 * then assigns a LocalDevDialog from the provider. create is a static factory for the same
 * constructor. The constructor's null checks are asserts, so they run only when assertions are
 * enabled.
 */
package com.belritra.scandium.ui.webview;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.apache.cordova.CordovaPlugin;

import com.belritra.scandium.ui.common.LocalDevDialog;

public final class BridgeAccessPluginMembersInjector implements MembersInjector<BridgeAccessPlugin> {
  private final MembersInjector<CordovaPlugin> parentInjector;
  private final Provider<LocalDevDialog> localDevDialogProvider;

  public BridgeAccessPluginMembersInjector(
      MembersInjector<CordovaPlugin> parentInjector,
      Provider<LocalDevDialog> localDevDialogProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert localDevDialogProvider != null;
    this.localDevDialogProvider = localDevDialogProvider;
  }

  @Override
  public void injectMembers(BridgeAccessPlugin instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.injectMembers(instance);
    // Calls get() once per injection. Whether that returns a shared instance depends on the
    // provider's scope.
    instance.localDevDialog = localDevDialogProvider.get();
  }

  public static MembersInjector<BridgeAccessPlugin> create(
      MembersInjector<CordovaPlugin> parentInjector,
      Provider<LocalDevDialog> localDevDialogProvider) {
    return new BridgeAccessPluginMembersInjector(parentInjector, localDevDialogProvider);
  }
}
