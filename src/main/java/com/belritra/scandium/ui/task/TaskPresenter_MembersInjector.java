/*
 * Dagger members injector for TaskPresenter: it runs the ApiViewModel injector first and then sets
 * the four injected fields from their providers. Instances come from the static create factory.
 */
package com.belritra.scandium.ui.task;

import com.belritra.scandium.CrashReporter;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.LocalDevDialog;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the fields of {@link TaskPresenter}.
 */
public final class TaskPresenter_MembersInjector implements MembersInjector<TaskPresenter> {
  /**
   * Fills the fields inherited from ApiViewModel before the TaskPresenter fields are set.
   */
  private final MembersInjector<ApiViewModel> baseInjector;
  private final Provider<CrashReporter> mConfigProvider;
  private final Provider<BelritraBootstrap> mDataStoreProvider;
  private final Provider<LocalDevDialog> mAnalyticsProvider;
  private final Provider<EventReporter> mSettingsProvider;

  public TaskPresenter_MembersInjector(
      MembersInjector<ApiViewModel> baseInjector,
      Provider<CrashReporter> configProvider,
      Provider<BelritraBootstrap> dataStoreProvider,
      Provider<LocalDevDialog> analyticsProvider,
      Provider<EventReporter> settingsProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, in injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert configProvider != null;
    this.mConfigProvider = configProvider;
    assert dataStoreProvider != null;
    this.mDataStoreProvider = dataStoreProvider;
    assert analyticsProvider != null;
    this.mAnalyticsProvider = analyticsProvider;
    assert settingsProvider != null;
    this.mSettingsProvider = settingsProvider;
  }

  @Override
  public void injectMembers(TaskPresenter instance) {
    // Fails fast with a clear message rather than in the base injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // Each get call asks its provider for an instance on every injection; whether that instance is
    // shared depends on the provider.
    instance.config = mConfigProvider.get();
    instance.dataStore = mDataStoreProvider.get();
    instance.analytics = mAnalyticsProvider.get();
    instance.settings = mSettingsProvider.get();
  }

  /**
   * Static factory equivalent to the constructor, taking the same arguments in the same order.
   */
  public static MembersInjector<TaskPresenter> create(
      MembersInjector<ApiViewModel> baseInjector,
      Provider<CrashReporter> configProvider,
      Provider<BelritraBootstrap> dataStoreProvider,
      Provider<LocalDevDialog> analyticsProvider,
      Provider<EventReporter> settingsProvider) {
    return new TaskPresenter_MembersInjector(
        baseInjector, configProvider, dataStoreProvider, analyticsProvider, settingsProvider);
  }
}
