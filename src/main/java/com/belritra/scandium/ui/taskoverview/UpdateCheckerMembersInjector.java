/*
 * Dagger MembersInjector for UpdateChecker. It holds three Providers and, on injectMembers,
 * assigns each package-private @Inject field the value returned by its provider's get().
 */
package com.belritra.scandium.ui.taskoverview;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.AppDialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateCheckerMembersInjector implements MembersInjector<UpdateChecker> {
  private final Provider<AppInfo> licenseCheckerProvider;
  private final Provider<BelritraBootstrap> dataManagerProvider;
  private final Provider<AppDialogs> sessionProvider;

  /**
   * Asserts take effect only when assertions are enabled, so null providers can otherwise be
   * stored.
   */
  public UpdateCheckerMembersInjector(Provider<AppInfo> licenseCheckerProvider, Provider<BelritraBootstrap> dataManagerProvider, Provider<AppDialogs> sessionProvider) {  
    assert licenseCheckerProvider != null;
    this.licenseCheckerProvider = licenseCheckerProvider;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(UpdateChecker instance) {  
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.licenseChecker = licenseCheckerProvider.get();
    instance.dataManager = dataManagerProvider.get();
    instance.session = sessionProvider.get();
  }

  /**
   * Static factory that forwards its arguments, in the same order, to the constructor.
   */
  public static MembersInjector<UpdateChecker> create(Provider<AppInfo> licenseCheckerProvider, Provider<BelritraBootstrap> dataManagerProvider, Provider<AppDialogs> sessionProvider) {  
      return new UpdateCheckerMembersInjector(licenseCheckerProvider, dataManagerProvider, sessionProvider);
  }
}
