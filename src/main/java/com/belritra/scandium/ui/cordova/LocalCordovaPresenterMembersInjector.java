/*
 * Dagger members injector that fills the two @Inject fields of LocalCordovaPresenter. It first
 * runs the BaseWebView injector on the same instance, then sets debugSettings and taskManager from
 * their providers, calling get on each provider once per injection.
 */
package com.belritra.scandium.ui.cordova;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class LocalCordovaPresenterMembersInjector implements MembersInjector<LocalCordovaPresenter> {
  private final MembersInjector<BaseWebView> superInjector;
  private final Provider<AppInfo> debugSettingsProvider;
  private final Provider<BelritraBootstrap> taskManagerProvider;

  public LocalCordovaPresenterMembersInjector(
      MembersInjector<BaseWebView> superInjector,
      Provider<AppInfo> debugSettingsProvider,
      Provider<BelritraBootstrap> taskManagerProvider) {
    // These asserts check only when Java assertions are enabled at run time.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert debugSettingsProvider != null;
    this.debugSettingsProvider = debugSettingsProvider;
    assert taskManagerProvider != null;
    this.taskManagerProvider = taskManagerProvider;
  }

  @Override
  public void injectMembers(LocalCordovaPresenter instance) {
    if (instance == null) {
      // A null instance fails here, before any provider is called.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent members are filled before this class's own, so the BaseWebView members are in place
    // first.
    superInjector.injectMembers(instance);
    instance.debugSettings = debugSettingsProvider.get();
    instance.taskManager = taskManagerProvider.get();
  }

  /**
   * Static factory that passes its three arguments to the constructor.
   */
  public static MembersInjector<LocalCordovaPresenter> create(
      MembersInjector<BaseWebView> superInjector,
      Provider<AppInfo> debugSettingsProvider,
      Provider<BelritraBootstrap> taskManagerProvider) {
    return new LocalCordovaPresenterMembersInjector(superInjector, debugSettingsProvider, taskManagerProvider);
  }
}
