/*
 * Dagger MembersInjector for TaskOverviewPresenter. It keeps one Provider for each of the
 * presenter's seven @Inject fields, and injectMembers assigns each field the value returned by its
 * provider's get(). The fields are package-private, which lets this class, in the same package,
 * write them directly. create is a static factory that forwards its arguments to the constructor.
 */
package com.belritra.scandium.ui.taskoverview;

import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.theme.ThemePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TaskOverviewPresenterMembersInjector implements MembersInjector<TaskOverviewPresenter> {
  private final Provider<EventReporter> eventReporterProvider;
  private final Provider<BelritraBootstrap> dataManagerProvider;
  private final Provider<ResourceProvider> loggerProvider;
  private final Provider<LocalDevDialog> localDevSettingsProvider;
  private final Provider<ThemePresenter> routerProvider;
  private final Provider<AppDialogs> sessionProvider;
  private final Provider<DevicePreferences> preferencesProvider;

  /**
   * The assert checks run only when assertions are enabled; otherwise a null provider is stored
   * and fails later, at get().
   */
  public TaskOverviewPresenterMembersInjector(Provider<EventReporter> eventReporterProvider, Provider<BelritraBootstrap> dataManagerProvider, Provider<ResourceProvider> loggerProvider, Provider<LocalDevDialog> localDevSettingsProvider, Provider<ThemePresenter> routerProvider, Provider<AppDialogs> sessionProvider, Provider<DevicePreferences> preferencesProvider) {  
    assert eventReporterProvider != null;
    this.eventReporterProvider = eventReporterProvider;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert localDevSettingsProvider != null;
    this.localDevSettingsProvider = localDevSettingsProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public void injectMembers(TaskOverviewPresenter instance) {  
    // Rejects a null target before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per field on every injection; whether it returns a shared or a new
    // instance depends on how the provider is scoped.
    instance.eventReporter = eventReporterProvider.get();
    instance.dataManager = dataManagerProvider.get();
    instance.logger = loggerProvider.get();
    instance.localDevSettings = localDevSettingsProvider.get();
    instance.router = routerProvider.get();
    instance.session = sessionProvider.get();
    instance.preferences = preferencesProvider.get();
  }

  /**
   * Takes the same arguments, in the same order, as the constructor and returns the injector typed
   * as the interface.
   */
  public static MembersInjector<TaskOverviewPresenter> create(Provider<EventReporter> eventReporterProvider, Provider<BelritraBootstrap> dataManagerProvider, Provider<ResourceProvider> loggerProvider, Provider<LocalDevDialog> localDevSettingsProvider, Provider<ThemePresenter> routerProvider, Provider<AppDialogs> sessionProvider, Provider<DevicePreferences> preferencesProvider) {  
      return new TaskOverviewPresenterMembersInjector(eventReporterProvider, dataManagerProvider, loggerProvider, localDevSettingsProvider, routerProvider, sessionProvider, preferencesProvider);
  }
}
