/*
 * Assigns CameraPresenter's injected screenMetrics field by calling provider.get() on each
 * injection. create is a factory for it, and injectMembers only delegates.
 */
package com.belritra.scandium.services.camera;

import com.belritra.scandium.logging.ScreenMetrics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraPresenterMembersInjector implements MembersInjector<CameraPresenter> {
  private final Provider<ScreenMetrics> provider;

  public CameraPresenterMembersInjector(Provider<ScreenMetrics> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public void injectMembers(CameraPresenter instance) {
    injectCameraPresenter(instance);
  }

  public void injectCameraPresenter(CameraPresenter instance) {  
    // A null instance throws NullPointerException; the assert on the provider only runs when
    // assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.screenMetrics = provider.get();
  }

  public static MembersInjector<CameraPresenter> create(Provider<ScreenMetrics> provider) {  
    return new CameraPresenterMembersInjector(provider);
  }
}
