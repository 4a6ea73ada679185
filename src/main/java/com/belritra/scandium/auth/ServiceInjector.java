/*
 * Sets two fields of an AuthService from providers: an FcmRegistrar into fcmService and a
 * DeviceAccessService into authBackend. Each injectMembers call pulls fresh values from both
 * providers and overwrites whatever the fields held. A null target is rejected before either
 * provider is touched.
 */
package com.belritra.scandium.auth;

import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.fcm.FcmRegistrar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServiceInjector implements MembersInjector<AuthService> {
  private final Provider<FcmRegistrar> fcmRegistrarProvider;

  private final Provider<DeviceAccessService> deviceAccessServiceProvider;

  public ServiceInjector(
      Provider<FcmRegistrar> fcmRegistrarProvider,
      Provider<DeviceAccessService> deviceAccessServiceProvider) {
    assert fcmRegistrarProvider != null;
    this.fcmRegistrarProvider = fcmRegistrarProvider;
    assert deviceAccessServiceProvider != null;
    this.deviceAccessServiceProvider = deviceAccessServiceProvider;
  }

  @Override
  public void injectMembers(AuthService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The registrar is fetched first; if its provider throws, authBackend is left unchanged.
    instance.fcmService = fcmRegistrarProvider.get();
    instance.authBackend = deviceAccessServiceProvider.get();
  }

  public static MembersInjector<AuthService> create(
      Provider<FcmRegistrar> fcmRegistrarProvider,
      Provider<DeviceAccessService> deviceAccessServiceProvider) {
    return new ServiceInjector(fcmRegistrarProvider, deviceAccessServiceProvider);
  }
}
