/*
 * Sets the nine injectable fields of a TaskOverviewViewModel. injectMembers runs the
 * ActivityViewModel superclass injector first and then assigns each field from its own Provider.
 * Each field's provider is called once per injection, so whether instances are shared depends on
 * how each provider is scoped. The view model's constructor reads dataStore, so this injection has
 * to complete by the time that constructor reaches that read. create is a static factory that
 * passes its arguments to the constructor in the same order.
 */
package com.belritra.scandium.ui.taskoverview;

import com.google.gson.Gson;
import com.belritra.scandium.AppInfo;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.navigation.ActivityViewModel;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TaskOverviewViewModelMembersInjector implements MembersInjector<TaskOverviewViewModel> {
  /**
   * Injects the members declared on ActivityViewModel, and runs before any of this class's own
   * fields are assigned.
   */
  private final MembersInjector<ActivityViewModel<TaskOverviewViewModel.Screen>> superInjector;
  private final Provider<EventReporter> eventReporterProvider;
  private final Provider<AppInfo> deviceStateProvider;
  private final Provider<DevicePreferences> preferencesProvider;
  private final Provider<LocalDevDialog> navigatorProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<ResourceProvider> dataFetcherProvider;
  private final Provider<ScreenMetrics> dataStoreProvider;
  private final Provider<BelritraBootstrap> taskRepositoryProvider;
  private final Provider<AppDialogs> fragmentRouterProvider;

  /**
   * Each argument is guarded only by an assert, which is skipped unless assertions are enabled. A
   * null provider therefore stays stored and raises a NullPointerException when injectMembers
   * calls get on it.
   */
  public TaskOverviewViewModelMembersInjector(MembersInjector<ActivityViewModel<TaskOverviewViewModel.Screen>> superInjector, Provider<EventReporter> eventReporterProvider, Provider<AppInfo> deviceStateProvider, Provider<DevicePreferences> preferencesProvider, Provider<LocalDevDialog> navigatorProvider, Provider<Gson> gsonProvider, Provider<ResourceProvider> dataFetcherProvider, Provider<ScreenMetrics> dataStoreProvider, Provider<BelritraBootstrap> taskRepositoryProvider, Provider<AppDialogs> fragmentRouterProvider) {  
    assert superInjector != null;
    this.superInjector = superInjector;
    assert eventReporterProvider != null;
    this.eventReporterProvider = eventReporterProvider;
    assert deviceStateProvider != null;
    this.deviceStateProvider = deviceStateProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert dataFetcherProvider != null;
    this.dataFetcherProvider = dataFetcherProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert taskRepositoryProvider != null;
    this.taskRepositoryProvider = taskRepositoryProvider;
    assert fragmentRouterProvider != null;
    this.fragmentRouterProvider = fragmentRouterProvider;
  }

  @Override
  public void injectMembers(TaskOverviewViewModel instance) {  
    // Rejecting null first means the superclass injector never receives a null instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are set first, then the subclass fields in declaration order; none of
    // these assignments reads another field.
    superInjector.injectMembers(instance);
    instance.eventReporter = eventReporterProvider.get();
    instance.deviceState = deviceStateProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.navigator = navigatorProvider.get();
    instance.gson = gsonProvider.get();
    instance.dataFetcher = dataFetcherProvider.get();
    instance.dataStore = dataStoreProvider.get();
    instance.taskRepository = taskRepositoryProvider.get();
    instance.fragmentRouter = fragmentRouterProvider.get();
  }

  /**
   * Static factory whose parameters are in the same order as the constructor's, forwarded
   * unchanged.
   */
  public static MembersInjector<TaskOverviewViewModel> create(MembersInjector<ActivityViewModel<TaskOverviewViewModel.Screen>> superInjector, Provider<EventReporter> eventReporterProvider, Provider<AppInfo> deviceStateProvider, Provider<DevicePreferences> preferencesProvider, Provider<LocalDevDialog> navigatorProvider, Provider<Gson> gsonProvider, Provider<ResourceProvider> dataFetcherProvider, Provider<ScreenMetrics> dataStoreProvider, Provider<BelritraBootstrap> taskRepositoryProvider, Provider<AppDialogs> fragmentRouterProvider) {  
    return new TaskOverviewViewModelMembersInjector(superInjector, eventReporterProvider, deviceStateProvider, preferencesProvider, navigatorProvider, gsonProvider, dataFetcherProvider, dataStoreProvider, taskRepositoryProvider, fragmentRouterProvider);
  }
}
