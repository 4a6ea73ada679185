/*
 * Wires the application's object graph and hands objects out on request. The Builder collects a
 * UtilComponent and optional modules, fills in default modules, and passes itself to the
 * constructor. initialize then builds every provider and members injector, in an order where each
 * one's inputs already exist. Six providers are wrapped in ScopedProvider and so return one shared
 * instance for the life of this component. Four anonymous Factory objects fetch their value from
 * the UtilComponent on every call and throw if it is null. The provide methods call a provider's
 * get(), and each inject overload passes its argument to the matching members injector.
 */
package com.belritra.scandium;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.filesystem.FileSystemBridge;
import com.belritra.scandium.filesystem.FileSystemBridgeInjector;
import com.belritra.scandium.push.PushNotificationsReceiver;
import com.belritra.scandium.push.PushNotificationsReceiverMembersInjector;
import com.belritra.scandium.services.DeviceAccessDependentServiceManager;
import com.belritra.scandium.services.DeviceAccessDependentServiceManagerMembersInjector;
import com.belritra.scandium.services.ScandiumServiceManager;
import com.belritra.scandium.services.UriOpener;
import com.belritra.scandium.services.UriOpenerMembersInjector;
import com.belritra.scandium.services.camera.CameraPresenter;
import com.belritra.scandium.services.camera.CameraPresenterMembersInjector;
import com.belritra.scandium.services.branding.ConfigInjector;
import com.belritra.scandium.services.branding.ConfigProvider;
import com.belritra.scandium.services.device.DeviceService;
import com.belritra.scandium.services.device.DeviceServiceMembersInjector;
import com.belritra.scandium.services.scanner.ScannerService;
import com.belritra.scandium.services.scanner.ScannerServiceMembersInjector;
import com.belritra.scandium.ui.theme.ThemeColors;
import com.belritra.scandium.ui.theme.ThemeColorsMembersInjector;
import com.belritra.scandium.ui.taskoverview.footer.RequestItemViewModel;
import com.belritra.scandium.ui.taskoverview.footer.RequestItemViewModelMembersInjector;
import com.belritra.scandium.util.UtilComponent;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;
import com.belritra.scandium.network.BroadcastNetworkMonitor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Every field below is assigned once in initialize, which runs from the constructor, so none is
 * null after build() returns.
 */
public final class AppComponent implements ApplicationComponent {
  private Provider<Context> contextProvider;

  private Provider<Gson> gsonProvider;

  private Provider<DevicePreferences> settingsStoreProvider;

  private Provider<BelritraBootstrap> storageProvider;

  private Provider<AppInfo> appInfoProvider;

  private Provider<CrashReporter> crashReporterProvider;

  /**
   * Despite its name, this provider yields the ResourceProvider returned by
   * utilComponent.getCache().
   */
  private Provider<ResourceProvider> networkConfigProvider;

  private Provider<EventReporter> analyticsProvider;

  /**
   * Yields the ScreenMetrics returned by utilComponent.getStorage().
   */
  private Provider<ScreenMetrics> requestFactoryProvider;

  /**
   * Yields a BroadcastNetworkMonitor from the services module.
   */
  private Provider<BroadcastNetworkMonitor> taskStoreProvider;

  private Provider<ScandiumServiceManager> serviceManagerProvider;

  /**
   * Members injectors copy values from the providers above into the fields of an object that
   * already exists; they do not create that object.
   */
  private MembersInjector<ScandiumApplication> applicationInjector;

  private MembersInjector<PushNotificationsReceiver> pushReceiverInjector;

  private MembersInjector<DeviceAccessDependentServiceManager>
      deviceAccessInjector;

  private MembersInjector<ThemeColors> themeColorsInjector;

  private MembersInjector<FileSystemBridge> fileSystemBridgeInjector;

  private MembersInjector<ConfigProvider> configProviderInjector;

  private MembersInjector<DeviceService> deviceServiceInjector;

  private MembersInjector<UriOpener> uriOpenerInjector;

  private MembersInjector<ScannerService> scannerServiceInjector;

  private MembersInjector<CameraPresenter> cameraPresenterInjector;

  private MembersInjector<RequestItemViewModel> requestItemViewModelInjector;

  /**
   * Private, so instances come only from Builder.build(), which supplies the defaults initialize
   * relies on. The assert runs only when Java assertions are enabled.
   */
  private AppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of assignments matters: each provider or injector receives the field values at the
   * moment it is created. If a dependency were assigned later, the null it held then would be
   * captured instead.
   */
  private void initialize(final Builder builder) {
    this.contextProvider =
        new Factory<Context>() {
          // The UtilComponent is captured when the Factory is created; build() has already refused
          // to go on without one.
          private final UtilComponent utilComponent = builder.utilComponent;
          @Override
          public Context get() {
        // A null from the UtilComponent is turned into an immediate NullPointerException rather
        // than being handed to callers.
        Context provided = utilComponent.getApplicationContext();
        if (provided == null) {
        throw new NullPointerException(
            "Cannot return null from a non-@Nullable component method");
      }
      return provided;
    }
  };

  this.gsonProvider =
      new Factory<Gson>() {
        private final UtilComponent utilComponent = builder.utilComponent;
        @Override
        public Gson get() {
      Gson provided = utilComponent.getGson();
      if (provided == null) {
        throw new NullPointerException(
            "Cannot return null from a non-@Nullable component method");
      }
      return provided;
    }
  };

  // ScopedProvider caches the first value the wrapped factory returns, so every later get() gives
  // the same DevicePreferences instance.
  this.settingsStoreProvider =
      ScopedProvider.create(
          CoreModuleSettingsFactory.create(
        builder.coreModule, this.contextProvider));

  this.storageProvider =
      ScopedProvider.create(
          CoreModuleStorageFactory.create(
        builder.coreModule, this.contextProvider));

  this.appInfoProvider =
      ScopedProvider.create(
          AppInfoModuleFactory.create(
        builder.appInfoModule, this.contextProvider));

  // The crash reporter is built from appInfoProvider, which is why that provider is assigned
  // first.
  this.crashReporterProvider =
      ScopedProvider.create(
          ServicesModuleCrashReporterFactory.create(
        builder.servicesModule, this.appInfoProvider));

  this.networkConfigProvider =
      new Factory<ResourceProvider>() {
        private final UtilComponent utilComponent = builder.utilComponent;
        @Override
        public ResourceProvider get() {
      ResourceProvider provided = utilComponent.getCache();
      if (provided == null) {
        throw new NullPointerException(
            "Cannot return null from a non-@Nullable component method");
      }
      return provided;
    }
  };

  // Needs both contextProvider and networkConfigProvider, so it must come after both of them.
  this.analyticsProvider =
      ScopedProvider.create(
          ServicesModuleAnalyticsFactory.create(
        builder.servicesModule,
        this.contextProvider,
        this.networkConfigProvider));

  this.requestFactoryProvider =
      new Factory<ScreenMetrics>() {
        private final UtilComponent utilComponent = builder.utilComponent;
        @Override
        public ScreenMetrics get() {
      ScreenMetrics provided = utilComponent.getStorage();
      if (provided == null) {
        throw new NullPointerException(
            "Cannot return null from a non-@Nullable component method");
      }
      return provided;
    }
  };

  // Unlike its neighbours, this factory is not wrapped in ScopedProvider, so each get() goes
  // straight to the module factory with no caching added here.
  this.taskStoreProvider =
      ServicesModuleTaskStoreFactory.create(
          builder.servicesModule, this.contextProvider);

  // The service manager depends on context, app info and storage, all of which are assigned above.
  this.serviceManagerProvider =
      ScopedProvider.create(
          ServicesModuleServicesFactory.create(
        builder.servicesModule,
        this.contextProvider,
        this.appInfoProvider,
        this.storageProvider));

  // MembersInjectors.noOp() stands for the Application base class, which has nothing of its own to
  // inject.
  this.applicationInjector =
      ScandiumApplicationInjector.create(
          MembersInjectors.noOp(),
      this.appInfoProvider,
      this.serviceManagerProvider,
      this.crashReporterProvider,
      this.storageProvider);

  this.pushReceiverInjector =
      PushNotificationsReceiverMembersInjector.create(
          MembersInjectors.noOp(),
      this.storageProvider,
      this.analyticsProvider);

  this.deviceAccessInjector =
      DeviceAccessDependentServiceManagerMembersInjector.create(
          MembersInjectors.noOp(),
      this.storageProvider);

  // This create call takes no base injector, only the two providers.
  this.themeColorsInjector =
      ThemeColorsMembersInjector.create(
          this.networkConfigProvider,
      this.storageProvider);

  this.fileSystemBridgeInjector =
      FileSystemBridgeInjector.create(
          MembersInjectors.noOp(),
      this.gsonProvider);

  this.configProviderInjector =
      ConfigInjector.create(
          this.storageProvider);

  this.deviceServiceInjector =
      DeviceServiceMembersInjector.create(this.storageProvider);

  this.uriOpenerInjector =
      UriOpenerMembersInjector.create(
          this.storageProvider);

  this.scannerServiceInjector =
      ScannerServiceMembersInjector.create(
          MembersInjectors.noOp(),
      this.storageProvider);

  // CameraPresenter receives only the ScreenMetrics provider.
  this.cameraPresenterInjector =
      CameraPresenterMembersInjector.create(
          this.requestFactoryProvider);

  this.requestItemViewModelInjector =
      RequestItemViewModelMembersInjector.create(
          this.networkConfigProvider);
  }

  /**
   * Each provide method just calls get() on its provider, so it is scoped or unscoped exactly as
   * that provider is.
   */
  @Override
  public Context provideApplicationContext() {
    return contextProvider.get();
  }

  @Override
  public Gson provideGson() {
    return gsonProvider.get();
  }

  @Override
  public DevicePreferences provideSettingsStore() {
    return settingsStoreProvider.get();
  }

  @Override
  public BelritraBootstrap provideAppStorage() {
    return storageProvider.get();
  }

  @Override
  public AppInfo provideAppInfo() {
    return appInfoProvider.get();
  }

  @Override
  public CrashReporter provideCrashReporter() {
    return crashReporterProvider.get();
  }

  @Override
  public EventReporter provideAnalytics() {
    return analyticsProvider.get();
  }

  @Override
  public ResourceProvider provideNetworkConfig() {
    return networkConfigProvider.get();
  }

  @Override
  public ScreenMetrics provideRequestFactory() {
    return requestFactoryProvider.get();
  }

  @Override
  public BroadcastNetworkMonitor provideTaskStore() {
    return taskStoreProvider.get();
  }

  /**
   * Fills the application's fields; it has to run before the application reads appInfo, services,
   * crashReporter or storage.
   */
  @Override
  public void inject(ScandiumApplication app) {
    applicationInjector.injectMembers(app);
  }

  @Override
  public void inject(PushNotificationsReceiver pushNotificationsReceiver) {
    pushReceiverInjector.injectMembers(pushNotificationsReceiver);
  }

  @Override
  public void inject(DeviceAccessDependentServiceManager deviceAccessDependentServiceManager) {
    deviceAccessInjector.injectMembers(deviceAccessDependentServiceManager);
  }

  @Override
  public void inject(ThemeColors themeColors) {
    themeColorsInjector.injectMembers(themeColors);
  }

  @Override
  public void inject(FileSystemBridge fileSystemBridge) {
    fileSystemBridgeInjector.injectMembers(fileSystemBridge);
  }

  @Override
  public void inject(ConfigProvider configProvider) {
    configProviderInjector.injectMembers(configProvider);
  }

  @Override
  public void inject(DeviceService deviceService) {
    deviceServiceInjector.injectMembers(deviceService);
  }

  @Override
  public void inject(UriOpener uriOpener) {
    uriOpenerInjector.injectMembers(uriOpener);
  }

  @Override
  public void inject(ScannerService scannerService) {
    scannerServiceInjector.injectMembers(scannerService);
  }

  @Override
  public void inject(CameraPresenter cameraPresenter) {
    cameraPresenterInjector.injectMembers(cameraPresenter);
  }

  @Override
  public void inject(RequestItemViewModel requestItemViewModel) {
    requestItemViewModelInjector.injectMembers(requestItemViewModel);
  }

  /**
   * Collects the inputs for AppComponent. Only utilComponent has to be set; any module left unset
   * is created with its no-argument constructor in build().
   */
  public static final class Builder {
    private CoreModule coreModule;

    private AppInfoModule appInfoModule;

    private UtilComponent utilComponent;

    private ServicesModule servicesModule;

    private Builder() {
    
    }

    /** Sets the value for the {@code utilComponent} property. */
    public Builder utilComponent(UtilComponent utilComponent) {
      // A null argument is rejected here, so the check in build() only catches a builder that
      // never had utilComponent called.
      if (utilComponent == null) {
        throw new NullPointerException("utilComponent");
      }
      this.utilComponent = utilComponent;
      return this;
    }

    /** Sets the value for the {@code servicesModule} property. */
    public Builder servicesModule(ServicesModule servicesModule) {
      // The null check guards servicesModule, even though the exception message says otherwise.
      if (servicesModule == null) {
        throw new NullPointerException("appModule");
      }
      this.servicesModule = servicesModule;
      return this;
    }

    /** Creates a new {@link ApplicationComponent}. */
    public ApplicationComponent build() {
      // Missing modules are filled in before the AppComponent is constructed, because initialize
      // reads all three modules from the builder.
      if (servicesModule == null) {
        this.servicesModule = new ServicesModule();
      }
      if (coreModule == null) {
        this.coreModule = new CoreModule();
      }
      if (appInfoModule == null) {
        this.appInfoModule = new AppInfoModule();
      }
      // There is no default for utilComponent, because four of the providers read from it.
      if (utilComponent == null) {
        throw new IllegalStateException("utilComponent must be set");
      }
      return new AppComponent(this);
    }
  }
}
