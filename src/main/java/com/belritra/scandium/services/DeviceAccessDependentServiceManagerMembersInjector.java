/*
 * Injects a DeviceAccessDependentServiceManager. It runs the ServiceManager members injector
 * first, then sets appComponent from the provider, calling get on every injection.
 */
package com.belritra.scandium.services;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.services.managed.ServiceManager;

import dagger.MembersInjector;

public final class DeviceAccessDependentServiceManagerMembersInjector implements MembersInjector<DeviceAccessDependentServiceManager> {
  private final MembersInjector<ServiceManager> parentInjector;
  private final javax.inject.Provider<BelritraBootstrap> appComponentProvider;

  public DeviceAccessDependentServiceManagerMembersInjector(
      MembersInjector<ServiceManager> parentInjector,
      javax.inject.Provider<BelritraBootstrap> appComponentProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null argument is
    // accepted here and fails later when used.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert appComponentProvider != null;
    this.appComponentProvider = appComponentProvider;
  }

  @Override
  public void injectMembers(DeviceAccessDependentServiceManager instance) {
    if (instance == null) {
      // A null instance fails here at once, before the parent injector is reached.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.injectMembers(instance);
    instance.appComponent = appComponentProvider.get();
  }

  public static MembersInjector<DeviceAccessDependentServiceManager> create(
      MembersInjector<ServiceManager> parentInjector,
      javax.inject.Provider<BelritraBootstrap> appComponentProvider) {
      return new DeviceAccessDependentServiceManagerMembersInjector(parentInjector, appComponentProvider);
  }
}
