/*
 * Assigns DeviceService's injected dataSource field by calling provider.get() on each injection.
 * create builds one, and injectMembers delegates to injectDeviceService.
 */
package com.belritra.scandium.services.device;

import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceServiceMembersInjector implements MembersInjector<DeviceService> {
  private final Provider<BelritraBootstrap> provider;

  public DeviceServiceMembersInjector(Provider<BelritraBootstrap> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public void injectMembers(DeviceService instance) {
    injectDeviceService(instance);
  }

  public void injectDeviceService(DeviceService instance) {  
    // A null instance throws NullPointerException; the assert on the provider only runs when
    // assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataSource = provider.get();
  }

  public static MembersInjector<DeviceService> create(Provider<BelritraBootstrap> provider) {  
    return new DeviceServiceMembersInjector(provider);
  }
}
