/*
 * Fills the five injected fields of a SignUpPresenter from Dagger providers. The providers are
 * stored at construction, and injectMembers calls each provider's get and assigns the result to
 * the matching field. SignUpPresenter reads context and resourceProvider right after
 * uiComponent.inject in its constructor, so those fields must be set by then.
 */
package com.belritra.scandium.ui.intro.signup;

import android.content.Context;

import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.network.BroadcastNetworkMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpPresenterMembersInjector implements MembersInjector<SignUpPresenter> {
  private final Provider<Context> contextProvider;
  private final Provider<EventReporter> analyticsProvider;
  private final Provider<ResourceProvider> resourceProvider;
  private final Provider<BroadcastNetworkMonitor> deviceInfoProvider;
  private final Provider<BelritraBootstrap> accountManagerProvider;

  public SignUpPresenterMembersInjector(
      Provider<Context> contextProvider,
      Provider<EventReporter> analyticsProvider,
      Provider<ResourceProvider> resourceProvider,
      Provider<BroadcastNetworkMonitor> deviceInfoProvider,
      Provider<BelritraBootstrap> accountManagerProvider) {  
    // These null checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and fails later, when injectMembers calls get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert resourceProvider != null;
    this.resourceProvider = resourceProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public void injectMembers(SignUpPresenter instance) {
    // A null target fails at once with a clear message, instead of on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks each provider again, so whether an instance is shared depends on that
    // provider's scope.
    instance.context = contextProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.resourceProvider = resourceProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    instance.accountManager = accountManagerProvider.get();
  }

  /**
   * Static factory that does the same as the constructor but returns the MembersInjector interface
   * type.
   */
  public static MembersInjector<SignUpPresenter> create(
      Provider<Context> contextProvider,
      Provider<EventReporter> analyticsProvider,
      Provider<ResourceProvider> resourceProvider,
      Provider<BroadcastNetworkMonitor> deviceInfoProvider,
      Provider<BelritraBootstrap> accountManagerProvider) {  
      return new SignUpPresenterMembersInjector(
          contextProvider, analyticsProvider, resourceProvider, deviceInfoProvider, accountManagerProvider);
  }
}
