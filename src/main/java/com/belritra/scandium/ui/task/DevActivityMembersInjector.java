/*
 * Dagger members injector for DevActivity. It runs the TaskPresenter injector first, then sets the
 * five fields of this class from their providers: session, dev server config, SDK manager, shake
 * monitor and string resolver. The constructor's null asserts only take effect when assertions are
 * enabled. Because the DevActivity constructor reads these fields, this injection has to finish
 * before that constructor uses them.
 */
package com.belritra.scandium.ui.task;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.shake.ShakeMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DevActivityMembersInjector implements MembersInjector<DevActivity> {
  /**
   * Covers the fields declared in TaskPresenter.
   */
  private final MembersInjector<TaskPresenter> parentInjector;
  private final Provider<AppInfo> sessionProvider;
  private final Provider<LocalDevDialog> devServerConfigProvider;
  private final Provider<BelritraBootstrap> sdkManagerProvider;
  private final Provider<ShakeMonitor> reloadNotifierProvider;
  private final Provider<ResourceProvider> stringResolverProvider;

  public DevActivityMembersInjector(
      MembersInjector<TaskPresenter> parentInjector,
      Provider<AppInfo> sessionProvider,
      Provider<LocalDevDialog> devServerConfigProvider,
      Provider<BelritraBootstrap> sdkManagerProvider,
      Provider<ShakeMonitor> reloadNotifierProvider,
      Provider<ResourceProvider> stringResolverProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert devServerConfigProvider != null;
    this.devServerConfigProvider = devServerConfigProvider;
    assert sdkManagerProvider != null;
    this.sdkManagerProvider = sdkManagerProvider;
    assert reloadNotifierProvider != null;
    this.reloadNotifierProvider = reloadNotifierProvider;
    assert stringResolverProvider != null;
    this.stringResolverProvider = stringResolverProvider;
  }

  @Override
  public void injectMembers(DevActivity instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are set before this class's fields.
    parentInjector.injectMembers(instance);
    // Each provider is queried on every injection, so scoping decides whether instances are
    // shared.
    instance.session = sessionProvider.get();
    instance.devServerConfig = devServerConfigProvider.get();
    instance.sdkManager = sdkManagerProvider.get();
    instance.reloadNotifier = reloadNotifierProvider.get();
    instance.stringResolver = stringResolverProvider.get();
  }

  /**
   * Static factory that matches the constructor argument for argument.
   */
  public static MembersInjector<DevActivity> create(
      MembersInjector<TaskPresenter> parentInjector,
      Provider<AppInfo> sessionProvider,
      Provider<LocalDevDialog> devServerConfigProvider,
      Provider<BelritraBootstrap> sdkManagerProvider,
      Provider<ShakeMonitor> reloadNotifierProvider,
      Provider<ResourceProvider> stringResolverProvider) {
    return new DevActivityMembersInjector(
        parentInjector,
        sessionProvider,
        devServerConfigProvider,
        sdkManagerProvider,
        reloadNotifierProvider,
        stringResolverProvider);
  }
}
