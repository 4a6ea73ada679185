/*
 * Builds the dependency graph for UI classes on top of an ApplicationComponent and a UiModule, and
 * the builder requires both before build() creates a component. The constructor runs initialize()
 * once. It wraps ApplicationComponent accessors in null-rejecting factories and takes the other
 * providers from module-backed factories. It then creates one MembersInjector per injectable type,
 * each only after every provider and injector it receives has been assigned. Two providers are
 * wrapped in ScopedProvider, so the module context and the LocalDevDialog are made once per
 * component and shared by all injections from it. After that, each inject overload hands its
 * argument to the injector built for that exact type, and getCoreDependency returns
 * BelritraBootstrap from the application component.
 */
package com.belritra.scandium.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.ApplicationComponent;
import com.belritra.scandium.AppInfo;
import com.belritra.scandium.CrashReporter;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.datastorage.DataStorageBinder;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;
import com.belritra.scandium.net.deferred.DeferredServiceBinder;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.shake.ShakeMonitor;
import com.belritra.scandium.ui.auth.AuthPresenter;
import com.belritra.scandium.ui.auth.AuthPresenter_MembersInjector;
import com.belritra.scandium.ui.auth.ExternalAuthFragment;
import com.belritra.scandium.ui.auth.ExternalAuthFragment_MembersInjector;
import com.belritra.scandium.ui.auth.ExternalAuthPresenter;
import com.belritra.scandium.ui.auth.ExternalAuthPresenter_MembersInjector;
import com.belritra.scandium.ui.auth.InternalAuthPresenter;
import com.belritra.scandium.ui.auth.InternalAuthPresenter_MembersInjector;
import com.belritra.scandium.ui.auth.LoginActivity;
import com.belritra.scandium.ui.auth.LoginMembersInjector;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.cordova.BaseWebView;
import com.belritra.scandium.ui.cordova.BaseWebViewMembersInjector;
import com.belritra.scandium.ui.cordova.LocalCordovaPresenter;
import com.belritra.scandium.ui.cordova.LocalCordovaPresenterMembersInjector;
import com.belritra.scandium.ui.cordova.RemoteCordovaPresenter;
import com.belritra.scandium.ui.cordova.RemoteCordovaPresenterMembersInjector;
import com.belritra.scandium.ui.intro.IntroLoadingViewModel;
import com.belritra.scandium.ui.intro.IntroViewModel;
import com.belritra.scandium.ui.intro.IntroViewModel_MembersInjector;
import com.belritra.scandium.ui.intro.IntroWelcomeViewModel;
import com.belritra.scandium.ui.intro.LoadingViewModelInjector;
import com.belritra.scandium.ui.intro.WelcomeViewModelInjector;
import com.belritra.scandium.ui.intro.signup.SignUpPresenter;
import com.belritra.scandium.ui.intro.signup.SignUpPresenterMembersInjector;
import com.belritra.scandium.ui.intro.login.BasePairingInjector;
import com.belritra.scandium.ui.intro.login.BasePairingViewModel;
import com.belritra.scandium.ui.intro.login.LoginViewModel;
import com.belritra.scandium.ui.intro.login.LoginViewModel_MembersInjector;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel_MembersInjector;
import com.belritra.scandium.ui.navigation.ActivityViewModel;
import com.belritra.scandium.ui.navigation.ViewModelMembersInjector;
import com.belritra.scandium.ui.task.DevActivity;
import com.belritra.scandium.ui.task.DevActivityMembersInjector;
import com.belritra.scandium.ui.task.DownloadActivity;
import com.belritra.scandium.ui.task.DownloadActivityMembersInjector;
import com.belritra.scandium.ui.task.TaskPresenter;
import com.belritra.scandium.ui.task.TaskPresenter_MembersInjector;
import com.belritra.scandium.ui.taskoverview.AboutViewModel;
import com.belritra.scandium.ui.taskoverview.AboutViewModelMembersInjector;
import com.belritra.scandium.ui.taskoverview.DbStatusViewModel;
import com.belritra.scandium.ui.taskoverview.DbStatusViewModelMembersInjector;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivityMembersInjector;
import com.belritra.scandium.ui.taskoverview.TaskOverviewAdapter;
import com.belritra.scandium.ui.taskoverview.TaskOverviewAdapterMembersInjector;
import com.belritra.scandium.ui.taskoverview.TaskOverviewPresenter;
import com.belritra.scandium.ui.taskoverview.TaskOverviewPresenterMembersInjector;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModelMembersInjector;
import com.belritra.scandium.ui.taskoverview.UpdateChecker;
import com.belritra.scandium.ui.taskoverview.UpdateCheckerMembersInjector;
import com.belritra.scandium.ui.taskoverview.actions.RequestDetailViewModel;
import com.belritra.scandium.ui.taskoverview.actions.RequestDetailViewModelInjector;
import com.belritra.scandium.ui.taskoverview.actions.RequestListPresenter;
import com.belritra.scandium.ui.taskoverview.actions.RequestListPresenterInjector;
import com.belritra.scandium.ui.theme.ThemePresenter;
import com.belritra.scandium.ui.theme.ThemePresenterFactory;
import com.belritra.scandium.ui.webview.BridgeAccessPlugin;
import com.belritra.scandium.ui.webview.BridgeAccessPluginMembersInjector;
import com.belritra.scandium.ui.webview.LocalServerWebViewEngine;
import com.belritra.scandium.ui.webview.LocalServerWebViewEngineMembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.ScopedProvider;

import static dagger.internal.MembersInjectors.noOp;

import javax.inject.Provider;

/**
 * Dagger component which wires the activity-level dependencies on top of the application component.
 */
public final class ActivityComponent implements UiComponent {

    //region Injectors
    private MembersInjector<TaskOverviewViewModel> taskOverviewInjector;

    private MembersInjector<TaskOverviewAdapter> taskListInjector;

    /**
     * Receives the DeferredServiceBinder provider, so each RequestListPresenter injection gets a
     * newly created ServiceBinding rather than one shared with other objects.
     */
    private MembersInjector<RequestListPresenter> taskAdapterInjector;

    private MembersInjector<IntroViewModel> introInjector;

    private MembersInjector<IntroWelcomeViewModel> introEntryInjector;

    private MembersInjector<IntroLoadingViewModel> introExtraInjector;

    /**
     * Built on introAdapterInjector and then passed into authLInjector, so QrLoginViewModel and
     * LoginActivity injections both build on it.
     */
    private MembersInjector<QrLoginViewModel> introAdapterDInjector;

    private MembersInjector<LoginViewModel> loginViewModelInjector;

    /**
     * Shared first argument of the QrLoginViewModel and LoginViewModel injectors, so it has to be
     * created before either of them.
     */
    private MembersInjector<BasePairingViewModel> introAdapterInjector;

    private MembersInjector<SignUpPresenter> introBInjector;

    /**
     * No inject overload takes a TaskPresenter; this injector is only passed as the first argument
     * of the DownloadActivity and DevActivity injectors.
     */
    private MembersInjector<TaskPresenter> viewInjector;

    private MembersInjector<DownloadActivity> viewCInjector;

    private MembersInjector<DevActivity> viewEInjector;

    private MembersInjector<TaskOverviewPresenter> taskOverviewItemInjector;

    private MembersInjector<RequestDetailViewModel> taskAdapterBaseInjector;

    private MembersInjector<DbStatusViewModel> taskOverviewListInjector;

    private MembersInjector<AboutViewModel> taskOverviewBaseInjector;

    /**
     * No inject overload takes a BaseWebView; this injector is only passed as the first argument
     * of the RemoteCordovaPresenter and LocalCordovaPresenter injectors.
     */
    private MembersInjector<BaseWebView> bindingInjector;

    private MembersInjector<LocalCordovaPresenter> bindingB2Injector;

    private MembersInjector<RemoteCordovaPresenter> bindingDInjector;

    private MembersInjector<LocalServerWebViewEngine> bindingCInjector;

    private MembersInjector<BridgeAccessPlugin> bindingAInjector;

    private MembersInjector<AuthPresenter> authAInjector;

    private MembersInjector<ExternalAuthPresenter> authEInjector;

    private MembersInjector<LoginActivity> authLInjector;

    private MembersInjector<InternalAuthPresenter> authIInjector;

    private MembersInjector<ExternalAuthFragment> authDInjector;

    private MembersInjector<TaskOverviewActivity> taskOverviewActivityInjector;

    private MembersInjector<UpdateChecker> pageInjector;

    /**
     * Only passed into authAInjector; no inject overload uses it directly.
     */
    private MembersInjector<ActivityViewModel<AuthPresenter.AuthScreen>> adapterInjector;

    /**
     * Built with the same arguments as adapterInjector but as a separate instance typed for
     * TaskOverviewViewModel.Screen; only taskOverviewInjector receives it.
     */
    private MembersInjector<ActivityViewModel<TaskOverviewViewModel.Screen>> taskOverviewAdapterInjector;
    //endregion

    //region Providers
    private Provider<ServiceBinding<DeferredServiceBinder>> deferredBinderProvider;

    /**
     * Same factory type as deferredBinderProvider, with the binder type taken from this field's
     * declaration; only taskOverviewListInjector uses it.
     */
    private Provider<ServiceBinding<DataStorageBinder>> storageProvider;

    private Provider<BroadcastNetworkMonitor> taskDataProvider;

    private Provider<LocalDevDialog> scopedBinderProvider;

    /**
     * Application context from the application component, fetched again on each get(). It backs
     * handlerProvider, both ServiceBinding providers and the DbStatusViewModel injector.
     */
    private Provider<Context> contextProvider;

    /**
     * Context from the UiModule, cached after the first get(). LocalDevDialog and the
     * SignUpPresenter injector take this one instead of the application context.
     */
    private Provider<Context> scopedContextProvider;

    private Provider<EventReporter> analyticsProvider;

    private Provider<AppInfo> schedulerProvider;

    private Provider<DevicePreferences> repositoryProvider;

    private Provider<ResourceProvider> trackerProvider;

    /**
     * Not cached, so getCoreDependency and each injection that uses it call provideAppStorage() on
     * the application component again.
     */
    private Provider<BelritraBootstrap> settingsProvider;

    private Provider<Gson> gsonProvider;

    private Provider<ScreenMetrics> eventProvider;

    private Provider<ShakeMonitor> handlerProvider;

    private Provider<AppDialogs> viewModelProvider;

    /**
     * Built from settingsProvider alone and not wrapped in ScopedProvider here.
     */
    private Provider<ThemePresenter> listAdapterProvider;

    private Provider<CrashReporter> reportProvider;
    //endregion

    private ActivityComponent(ActivityComponentBuilder builder) {
        // The assert only runs when assertions are enabled; build() has already rejected a builder
        // missing either dependency.
        assert builder != null;
        // All wiring happens here, once, so every inject overload is usable as soon as the
        // constructor returns.
        initialize(builder);
    }

    /**
     * Returns a fresh builder; setActivityModule and setAppComponent must both be called before
     * build().
     */
    public static ActivityComponentBuilder builder() {
        return new ActivityComponentBuilder();
    }

    /**
     * Creates the providers and members injectors from the activity module and the app component.
     * @param builder holds the activity module and the app component
     */
    private void initialize(final ActivityComponentBuilder builder) {

        // Each get() asks the application component again rather than caching. A null result
        // raises NullPointerException at that get() instead of being injected. The other
        // ApplicationComponent-backed providers below follow this same pattern.
        contextProvider = new Factory<Context>() {
            // Read once when the factory is made, so a later setAppComponent call on the same
            // builder does not change this provider.
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public Context get() {
                Context provided = appComponent.provideApplicationContext();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // ScopedProvider keeps the first Context it obtains, so every later get() on this
        // component returns that same object.
        this.scopedContextProvider = ScopedProvider.create(ActivityContextFactory.create(builder.activityModule));

        this.trackerProvider = new Factory<ResourceProvider>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public ResourceProvider get() {
                ResourceProvider provided = appComponent.provideNetworkConfig();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Feeds getCoreDependency, LocalDevDialog and many injectors, so it is assigned before any
        // of them.
        this.settingsProvider = new Factory<BelritraBootstrap>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public BelritraBootstrap get() {
                BelritraBootstrap provided = appComponent.provideAppStorage();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        this.analyticsProvider = new Factory<EventReporter>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public EventReporter get() {
                EventReporter provided = appComponent.provideAnalytics();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        this.schedulerProvider = new Factory<AppInfo>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public AppInfo get() {
                AppInfo provided = appComponent.provideAppInfo();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        this.repositoryProvider = new Factory<DevicePreferences>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public DevicePreferences get() {
                DevicePreferences provided = appComponent.provideSettingsStore();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Scoped, so every injector below shares one LocalDevDialog per component. It needs the
        // activity context, AppInfo, BelritraBootstrap and DevicePreferences providers, which is
        // why those four are assigned above.
        this.scopedBinderProvider = ScopedProvider.create(
                ControllerFactory.create(
                builder.activityModule,
                scopedContextProvider, schedulerProvider,
                settingsProvider, repositoryProvider));

        // BaseWebView injector with noOp() as its first argument. It must be assigned before the
        // two Cordova presenter injectors that take it as their first argument.
        this.bindingInjector = BaseWebViewMembersInjector.create(
                noOp(),
                schedulerProvider, settingsProvider, scopedBinderProvider);

        // Also receives the scoped LocalDevDialog provider, so a RemoteCordovaPresenter gets the
        // same LocalDevDialog as any other injection from this component.
        this.bindingDInjector = RemoteCordovaPresenterMembersInjector.create(
                bindingInjector, scopedBinderProvider);

        this.bindingB2Injector = LocalCordovaPresenterMembersInjector.create(
                bindingInjector, schedulerProvider, settingsProvider);

        // Assigned here because viewInjector is its first user; creating viewInjector earlier
        // would hand create() a null field.
        this.reportProvider = new Factory<CrashReporter>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public CrashReporter get() {
                CrashReporter provided = appComponent.provideCrashReporter();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Must exist before the DownloadActivity and DevActivity injectors, which receive it as
        // their first argument.
        this.viewInjector = TaskPresenter_MembersInjector.create(
                noOp(),
                reportProvider,
                settingsProvider,
                scopedBinderProvider,
                analyticsProvider);

        this.viewCInjector = DownloadActivityMembersInjector.create(viewInjector, settingsProvider, trackerProvider);

        // Built from the application contextProvider rather than the scoped module context, and
        // not wrapped in ScopedProvider here.
        this.handlerProvider = ApplicationHelperFactory.create(
                builder.activityModule,
                contextProvider);

        this.viewEInjector = DevActivityMembersInjector.create(
                viewInjector,
                schedulerProvider,
                scopedBinderProvider,
                settingsProvider,
                handlerProvider,
                trackerProvider);

        // The web view engine injector and the bridge plugin injector on the next line both
        // receive only noOp() and the scoped LocalDevDialog provider.
        this.bindingCInjector = LocalServerWebViewEngineMembersInjector.create(noOp(), scopedBinderProvider);

        this.bindingAInjector = BridgeAccessPluginMembersInjector.create(noOp(), scopedBinderProvider);

        // Must be set before adapterInjector, taskOverviewAdapterInjector,
        // taskOverviewItemInjector, taskOverviewListInjector and loginViewModelInjector, which all
        // take it.
        this.listAdapterProvider = ThemePresenterFactory.create(settingsProvider);

        // First link of the AuthPresenter chain; authAInjector receives it on the next line.
        adapterInjector = ViewModelMembersInjector.create(noOp(), settingsProvider, listAdapterProvider);

        authAInjector = AuthPresenter_MembersInjector.create(adapterInjector, settingsProvider, schedulerProvider);

        // Module-backed AppDialogs provider. It is created before the ExternalAuthPresenter
        // injector, the first of several that take it.
        viewModelProvider = ViewServiceFactory.create(
                builder.activityModule,
                settingsProvider,
                analyticsProvider);

        authEInjector = ExternalAuthPresenter_MembersInjector.create(
                schedulerProvider,
                analyticsProvider,
                settingsProvider,
                viewModelProvider);

        this.taskOverviewActivityInjector = TaskOverviewActivityMembersInjector.create(noOp(), settingsProvider);

        // A separate injector for the TaskOverviewViewModel chain, created before
        // taskOverviewInjector, which takes it as its first argument.
        taskOverviewAdapterInjector = ViewModelMembersInjector.create(noOp(), settingsProvider, listAdapterProvider);

        // gsonProvider and eventProvider are assigned just before taskOverviewInjector, which is
        // the first to use them.
        this.gsonProvider = new Factory<Gson>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public Gson get() {
                Gson provided = appComponent.provideGson();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        this.eventProvider = new Factory<ScreenMetrics>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public ScreenMetrics get() {
                ScreenMetrics provided = appComponent.provideRequestFactory();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        // Takes ten arguments, the largest set in this component, with taskOverviewAdapterInjector
        // first.
        this.taskOverviewInjector = TaskOverviewViewModelMembersInjector.create(
                taskOverviewAdapterInjector,
                analyticsProvider,
                schedulerProvider,
                repositoryProvider,
                scopedBinderProvider,
                gsonProvider,
                trackerProvider,
                eventProvider,
                settingsProvider,
                viewModelProvider);

        this.taskOverviewItemInjector = TaskOverviewPresenterMembersInjector.create(
                analyticsProvider,
                settingsProvider,
                trackerProvider,
                scopedBinderProvider,
                listAdapterProvider,
                viewModelProvider,
                repositoryProvider);

        this.taskOverviewBaseInjector = AboutViewModelMembersInjector.create(
                schedulerProvider,
                analyticsProvider,
                settingsProvider,
                trackerProvider);

        // ServiceBindingFactory.create infers the binder type from the target field, here
        // DataStorageBinder; each get() makes a new binding on the application context.
        storageProvider = ServiceBindingFactory.create(contextProvider);

        // Receives the application context directly as well as the storage binding provider.
        this.taskOverviewListInjector = DbStatusViewModelMembersInjector.create(
                contextProvider,
                listAdapterProvider,
                trackerProvider,
                storageProvider);

        // A separate provider of the same factory type, typed for DeferredServiceBinder. The
        // RequestListPresenter and RequestDetailViewModel injectors share it, but each get() still
        // yields a new ServiceBinding, so the two never share a binding instance.
        deferredBinderProvider = ServiceBindingFactory.create(contextProvider);

        // Set here before its first use by taskAdapterInjector; the loading, pairing and sign-up
        // injectors below also take it.
        this.taskDataProvider = new Factory<BroadcastNetworkMonitor>() {
            private final ApplicationComponent appComponent = builder.appComponent;
            @Override
            public BroadcastNetworkMonitor get() {
                BroadcastNetworkMonitor provided = appComponent.provideTaskStore();
                if (provided == null) {
                    throw new NullPointerException(
                            "Cannot return null from a non-@Nullable component method");
                }
                return provided;
            }
        };

        this.taskAdapterInjector = RequestListPresenterInjector.create(
                trackerProvider,
                deferredBinderProvider,
                taskDataProvider);

        this.taskAdapterBaseInjector = RequestDetailViewModelInjector.create(
                trackerProvider,
                deferredBinderProvider);

        this.taskListInjector = TaskOverviewAdapterMembersInjector.create(noOp(), settingsProvider);

        this.introInjector = IntroViewModel_MembersInjector.create(
                noOp(),
                analyticsProvider,
                schedulerProvider,
                settingsProvider,
                trackerProvider,
                eventProvider,
                viewModelProvider);

        this.introEntryInjector = WelcomeViewModelInjector.create(
                schedulerProvider,
                analyticsProvider,
                settingsProvider,
                scopedBinderProvider,
                trackerProvider);

        this.introExtraInjector = LoadingViewModelInjector.create(
                schedulerProvider,
                analyticsProvider,
                settingsProvider,
                taskDataProvider,
                trackerProvider);

        // The QrLoginViewModel and LoginViewModel injectors on the following lines take this as
        // their first argument, so it has to be created first.
        this.introAdapterInjector = BasePairingInjector.create(
                analyticsProvider,
                trackerProvider,
                taskDataProvider);

        this.introAdapterDInjector = QrLoginViewModel_MembersInjector.create(
                introAdapterInjector,
                eventProvider,
                settingsProvider);

        this.loginViewModelInjector = LoginViewModel_MembersInjector.create(
                introAdapterInjector,
                settingsProvider,
                repositoryProvider,
                listAdapterProvider);

        // Takes the scoped module context rather than the application context.
        this.introBInjector = SignUpPresenterMembersInjector.create(
                scopedContextProvider,
                analyticsProvider,
                trackerProvider,
                taskDataProvider,
                settingsProvider);

        // Receives introAdapterDInjector, which in turn holds introAdapterInjector, so
        // LoginActivity sits at the end of a three-injector chain.
        this.authLInjector = LoginMembersInjector.create(
                introAdapterDInjector,
                schedulerProvider,
                viewModelProvider);

        // Same shape for InternalAuthPresenter: its first argument is loginViewModelInjector,
        // which holds introAdapterInjector.
        authIInjector = InternalAuthPresenter_MembersInjector.create(
                loginViewModelInjector,
                schedulerProvider,
                viewModelProvider);

        authDInjector = ExternalAuthFragment_MembersInjector.create(noOp(), settingsProvider);

        // Last assignment; no code after initialize() changes any of these fields.
        pageInjector = UpdateCheckerMembersInjector.create(schedulerProvider, settingsProvider, viewModelProvider);
    }

    /**
     * Each call goes through settingsProvider to provideAppStorage(), so nothing is cached here
     * and a null from the application component surfaces as NullPointerException.
     */
    @Override
    public BelritraBootstrap getCoreDependency() {
        return settingsProvider.get();
    }

    /**
     * Each inject overload only forwards to the injector built for that type in initialize(). Java
     * picks the overload from the argument's static type, so the argument must be typed as the
     * concrete class to reach its own injector.
     */
    @Override
    public void inject(RemoteCordovaPresenter injectable) {
        bindingDInjector.injectMembers(injectable);
    }

    @Override
    public void inject(LocalCordovaPresenter injectable) {
        bindingB2Injector.injectMembers(injectable);
    }

    @Override
    public void inject(DownloadActivity injectable) {
        viewCInjector.injectMembers(injectable);
    }

    @Override
    public void inject(DevActivity injectable) {
        viewEInjector.injectMembers(injectable);
    }

    @Override
    public void inject(LocalServerWebViewEngine injectable) {
        bindingCInjector.injectMembers(injectable);
    }

    @Override
    public void inject(BridgeAccessPlugin injectable) {
        bindingAInjector.injectMembers(injectable);
    }

    @Override
    public void inject(AuthPresenter injectable) {
        authAInjector.injectMembers(injectable);
    }

    @Override
    public void inject(ExternalAuthPresenter injectable) {
        authEInjector.injectMembers(injectable);
    }

    @Override
    public void inject(TaskOverviewActivity injectable) {
        taskOverviewActivityInjector.injectMembers(injectable);
    }

    @Override
    public void inject(TaskOverviewViewModel injectable) {
        taskOverviewInjector.injectMembers(injectable);
    }

    @Override
    public void inject(TaskOverviewPresenter injectable) {
        taskOverviewItemInjector.injectMembers(injectable);
    }

    @Override
    public void inject(AboutViewModel injectable) {
        taskOverviewBaseInjector.injectMembers(injectable);
    }

    /**
     * Each call obtains a new storage ServiceBinding through storageProvider.
     */
    @Override
    public void inject(DbStatusViewModel injectable) {
        taskOverviewListInjector.injectMembers(injectable);
    }

    /**
     * Each call obtains a new DeferredServiceBinder binding; RequestDetailViewModel injections get
     * theirs separately.
     */
    @Override
    public void inject(RequestListPresenter injectable) {
        taskAdapterInjector.injectMembers(injectable);
    }

    @Override
    public void inject(RequestDetailViewModel injectable) {
        taskAdapterBaseInjector.injectMembers(injectable);
    }

    @Override
    public void inject(TaskOverviewAdapter injectable) {
        taskListInjector.injectMembers(injectable);
    }

    @Override
    public void inject(IntroViewModel injectable) {
        introInjector.injectMembers(injectable);
    }

    @Override
    public void inject(IntroWelcomeViewModel injectable) {
        introEntryInjector.injectMembers(injectable);
    }

    @Override
    public void inject(IntroLoadingViewModel injectable) {
        introExtraInjector.injectMembers(injectable);
    }

    @Override
    public void inject(QrLoginViewModel injectable) {
        introAdapterDInjector.injectMembers(injectable);
    }

    @Override
    public void inject(LoginViewModel injectable) {
        loginViewModelInjector.injectMembers(injectable);
    }

    /**
     * The same injector also serves as the base of the QrLoginViewModel and LoginViewModel
     * injectors.
     */
    @Override
    public void inject(BasePairingViewModel injectable) {
        introAdapterInjector.injectMembers(injectable);
    }

    @Override
    public void inject(SignUpPresenter injectable) {
        introBInjector.injectMembers(injectable);
    }

    /**
     * Runs authLInjector, the end of the chain through introAdapterDInjector.
     */
    @Override
    public void inject(LoginActivity injectable) {
        authLInjector.injectMembers(injectable);
    }

    @Override
    public void inject(InternalAuthPresenter injectable) {
        authIInjector.injectMembers(injectable);
    }

    @Override
    public void inject(ExternalAuthFragment injectable) {
        authDInjector.injectMembers(injectable);
    }

    @Override
    public void inject(UpdateChecker injectable) {
        pageInjector.injectMembers(injectable);
    }

    /**
     * Collects the module and the application component. The setters reject null with
     * NullPointerException and return the builder for chaining, and build() throws
     * IllegalStateException if either value is still unset. Each build() call constructs a new
     * component with its own scoped context and LocalDevDialog.
     */
    public static final class ActivityComponentBuilder {
        private UiModule activityModule;
        private ApplicationComponent appComponent;

        /**
         * Private, so builders come only from ActivityComponent.builder().
         */
        private ActivityComponentBuilder() {
        }

        /**
         * Returns the UiComponent interface rather than the concrete ActivityComponent.
         */
        public UiComponent build() {
            if (activityModule == null) {
                throw new IllegalStateException("activityModule must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException("appComponent must be set");
            }
            return new ActivityComponent(this);
        }

        /**
         * Calling this again before build() replaces the earlier module.
         */
        public ActivityComponentBuilder setActivityModule(UiModule module) {
            if (module == null) {
                throw new NullPointerException("activityModule");
            }
            this.activityModule = module;
            return this;
        }

        public ActivityComponentBuilder setAppComponent(ApplicationComponent component) {
            if (component == null) {
                throw new NullPointerException("appComponent");
            }
            this.appComponent = component;
            return this;
        }
    }
}
