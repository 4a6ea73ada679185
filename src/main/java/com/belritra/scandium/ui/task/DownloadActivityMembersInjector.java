/*
 * Dagger members injector for DownloadActivity. It runs the TaskPresenter injector first, then
 * sets the SDK manager and string resolver from their providers. The constructor's null asserts
 * only take effect when assertions are enabled, and a null target makes injectMembers throw before
 * any field is touched.
 */
package com.belritra.scandium.ui.task;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadActivityMembersInjector implements MembersInjector<DownloadActivity> {
  private final MembersInjector<TaskPresenter> parentInjector;
  private final Provider<BelritraBootstrap> sdkManagerProvider;
  private final Provider<ResourceProvider> stringResolverProvider;

  public DownloadActivityMembersInjector(
      MembersInjector<TaskPresenter> parentInjector,
      Provider<BelritraBootstrap> sdkManagerProvider,
      Provider<ResourceProvider> stringResolverProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert sdkManagerProvider != null;
    this.sdkManagerProvider = sdkManagerProvider;
    assert stringResolverProvider != null;
    this.stringResolverProvider = stringResolverProvider;
  }

  @Override
  public void injectMembers(DownloadActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are set first, so the TaskPresenter state is in place before this subclass's
    // fields.
    parentInjector.injectMembers(instance);
    // The providers are queried on every call, so scoping decides whether instances are shared.
    instance.sdkManager = sdkManagerProvider.get();
    instance.stringResolver = stringResolverProvider.get();
  }

  /**
   * Static factory that matches the constructor's three arguments.
   */
  public static MembersInjector<DownloadActivity> create(
      MembersInjector<TaskPresenter> parentInjector,
      Provider<BelritraBootstrap> sdkManagerProvider,
      Provider<ResourceProvider> stringResolverProvider) {
    return new DownloadActivityMembersInjector(
        parentInjector, sdkManagerProvider, stringResolverProvider);
  }
}
