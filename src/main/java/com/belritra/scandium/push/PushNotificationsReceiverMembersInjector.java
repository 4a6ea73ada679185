/*
 * Fills the two injected fields of PushNotificationsReceiver from providers after running the
 * BroadcastReceiver injector. The static create method builds one from the three collaborators.
 */
package com.belritra.scandium.push;

import android.content.BroadcastReceiver;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.analytics.EventReporter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushNotificationsReceiverMembersInjector implements MembersInjector<PushNotificationsReceiver> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<BelritraBootstrap> deviceSessionProvider;
  private final Provider<EventReporter> pushSettingsProvider;

  public PushNotificationsReceiverMembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<BelritraBootstrap> deviceSessionProvider,
      Provider<EventReporter> pushSettingsProvider) {
    // These asserts only run when assertions are enabled. Otherwise null arguments are accepted
    // here and fail later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert deviceSessionProvider != null;
    this.deviceSessionProvider = deviceSessionProvider;
    assert pushSettingsProvider != null;
    this.pushSettingsProvider = pushSettingsProvider;
  }

  @Override
  public void injectMembers(PushNotificationsReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected first. Each field then gets a fresh get() from its provider,
    // so whether receivers share an instance depends on the provider's scope.
    supertypeInjector.injectMembers(instance);
    instance.deviceSession = deviceSessionProvider.get();
    instance.pushSettings = pushSettingsProvider.get();
  }

  public static MembersInjector<PushNotificationsReceiver> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<BelritraBootstrap> deviceSessionProvider,
      Provider<EventReporter> pushSettingsProvider) {
      return new PushNotificationsReceiverMembersInjector(
          supertypeInjector, deviceSessionProvider, pushSettingsProvider);
  }
}
