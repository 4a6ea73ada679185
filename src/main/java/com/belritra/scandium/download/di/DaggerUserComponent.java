/*
 * Wires the user-level dependency graph. Objects owned by the enclosing AppComponent are reached
 * through small Factory adapters, and objects built by UserModule are wrapped in ScopedProvider,
 * so each is created once per component and then reused. initialize builds every provider in
 * dependency order, then three members injectors that fill existing AuthService, BelritraBootstrap
 * and DownloadService instances on request. A component can only be obtained through the Builder,
 * which requires both the module and the AppComponent before build.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.logging.LogSink;
import com.belritra.scandium.auth.AppComponent;
import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.auth.DeviceAccessManager;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.auth.DownloadServiceMembersInjector;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.auth.BelritraBootstrapInjector;
import com.belritra.scandium.auth.ServiceInjector;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.config.ConfigLoader;
import com.belritra.scandium.backend.sdk.SdkUpdater;
import com.belritra.scandium.backend.task.TaskDownloader;
import com.belritra.scandium.backend.version.VersionSyncManager;
import com.belritra.scandium.fcm.FcmRegistrar;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerUserComponent implements UserComponent {
  /**
   * Each provider is assigned once in initialize and not replaced afterwards.
   */
  private Provider<ResourceProvider> appInfoProvider;
  private Provider<AppConfig> sdkConfigProvider;
  private Provider<Context> contextProvider;
  private Provider<AuthService> sdkStateProvider;
  private Provider<DevicePreferences> preferencesProvider;
  private Provider<DeviceAccessManager> accessTokenProvider;
  private Provider<LogSink> localEndpointProvider;
  private Provider<DataService> serviceFactoryProvider;
  private Provider<DownloadService> downloadServiceProvider;
  private Provider<LogSink> globalEndpointProvider;
  private MembersInjector<BelritraBootstrap> initializerInjector;
  private Provider<ConfigLoader> sessionClientProvider;
  private Provider<SdkUpdater> storageProvider;
  private Provider<TaskDownloader> transportProvider;
  private Provider<VersionSyncManager> versionClientProvider;
  private MembersInjector<DownloadService> downloadServiceInjector;
  private Provider<FcmRegistrar> notificationProvider;
  private Provider<DeviceAccessService> analyticsProvider;
  private MembersInjector<AuthService> sdkStateInjector;
  
  /**
   * Private, so Builder.build, after its two null checks, is the only way to create a component.
   */
  private DaggerUserComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each create call stores the provider references it receives at that moment, so
   * a provider must be assigned before any step that passes it on. Moving an assignment below its
   * first use would hand a null provider to the factory.
   */
  private void initialize(final Builder builder) {
    // Adapters over AppComponent getters cache nothing; each get() calls the getter again, so the
    // AppComponent decides whether the same object comes back, and a null result becomes a
    // NullPointerException at that point.
    this.contextProvider = new Factory<Context>() {
      // The AppComponent is copied out of the builder when the component is built, so later
      // builder calls do not reach this adapter.
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public Context get() {
        return provideInstance();
      }

      public Context provideInstance() {
        Context proxyResult = deviceComponent.getApplicationContext();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    this.sdkConfigProvider = new Factory<AppConfig>() {
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public AppConfig get() {
        return provideInstance();
      }

      public AppConfig provideInstance() {
        // AppConfig is taken from the component's getSessionManager method.
        AppConfig proxyResult = deviceComponent.getSessionManager();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    this.sdkStateProvider = new Factory<AuthService>() {
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public AuthService get() {
        return provideInstance();
      }

      public AuthService provideInstance() {
        // AuthService is taken from the component's getSyncManager method.
        AuthService proxyResult = deviceComponent.getSyncManager();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    this.accessTokenProvider = new Factory<DeviceAccessManager>() {
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public DeviceAccessManager get() {
        return provideInstance();
      }

      public DeviceAccessManager provideInstance() {
        DeviceAccessManager proxyResult = deviceComponent.getDeviceAccessManager();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    this.serviceFactoryProvider = new Factory<DataService>() {
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public DataService get() {
        return provideInstance();
      }

      public DataService provideInstance() {
        DataService proxyResult = deviceComponent.getDataService();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    this.downloadServiceProvider = new Factory<DownloadService>() {
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public DownloadService get() {
        return provideInstance();
      }

      public DownloadService provideInstance() {
        // The DownloadService handed to BelritraBootstrap comes from the AppComponent through
        // getSyncService; this component only injects into such instances and never creates one.
        DownloadService proxyResult = deviceComponent.getSyncService();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    this.appInfoProvider = new Factory<ResourceProvider>() {
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public ResourceProvider get() {
        return provideInstance();
      }

      public ResourceProvider provideInstance() {
        // ResourceProvider is taken from the component's getEventLogger method.
        ResourceProvider proxyResult = deviceComponent.getEventLogger();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    this.preferencesProvider = new Factory<DevicePreferences>() {
      private final AppComponent deviceComponent = builder.deviceComponentHolder;
      @Override 
      public DevicePreferences get() {
        return provideInstance();
      }

      public DevicePreferences provideInstance() {
        DevicePreferences proxyResult = deviceComponent.getPreferences();
        if (proxyResult == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return proxyResult;
      }
    };
    // Both log sinks are scoped: each is built on its first get() and reused after that, so the
    // values read while building it are those current at the first request.
    this.localEndpointProvider = ScopedProvider.create(ProvideLocalEndpointFactory.create(builder.userModuleHolder, appInfoProvider, preferencesProvider));
    this.globalEndpointProvider = ScopedProvider.create(ProvideGlobalEndpointFactory.create(builder.userModuleHolder, appInfoProvider, accessTokenProvider, sdkConfigProvider));
    // BelritraBootstrap receives the AppComponent-backed providers and both scoped log sinks; this
    // injector is only created here and runs when injectInitializer is called.
    this.initializerInjector = BelritraBootstrapInjector.create(contextProvider, sdkConfigProvider, sdkStateProvider, accessTokenProvider, serviceFactoryProvider, downloadServiceProvider, localEndpointProvider, globalEndpointProvider);
    // The four loaders are built from the same three inputs and each is scoped, so every
    // DownloadService injected through this component shares one instance of each loader.
    this.sessionClientProvider = ScopedProvider.create(ProvideSessionClientFactory.create(builder.userModuleHolder, contextProvider, sdkConfigProvider, serviceFactoryProvider));
    this.storageProvider = ScopedProvider.create(ProvideStorageFactory.create(builder.userModuleHolder, contextProvider, sdkConfigProvider, serviceFactoryProvider));
    this.transportProvider = ScopedProvider.create(ProvideTransportFactory.create(builder.userModuleHolder, contextProvider, sdkConfigProvider, serviceFactoryProvider));
    this.versionClientProvider = ScopedProvider.create(ProvideBackendFactory.create(builder.userModuleHolder, contextProvider, sdkConfigProvider, serviceFactoryProvider));
    // Arguments follow the injector's create signature: config loader, SDK updater, task
    // downloader, version sync manager.
    this.downloadServiceInjector = DownloadServiceMembersInjector.create(sessionClientProvider, storageProvider, transportProvider, versionClientProvider);
    this.notificationProvider = ScopedProvider.create(ProvideNotificationFactory.create(builder.userModuleHolder, contextProvider, sdkConfigProvider));
    this.analyticsProvider = ScopedProvider.create(ProvideAnalyticsFactory.create(builder.userModuleHolder, contextProvider, sdkConfigProvider));
    // AuthService receives the scoped FcmRegistrar and DeviceAccessService; this injector fills
    // those members only when injectSdkState is called.
    this.sdkStateInjector = ServiceInjector.create(notificationProvider, analyticsProvider);
  }

  @Override
  public void injectSdkState(AuthService authService) {  
    sdkStateInjector.injectMembers(authService);
  }

  @Override
  public void injectInitializer(BelritraBootstrap initializer) {  
    initializerInjector.injectMembers(initializer);
  }

  /**
   * A null DownloadService is rejected by the injector with a NullPointerException.
   */
  @Override
  public void injectDownloadService(DownloadService downloadService) {  
    downloadServiceInjector.injectMembers(downloadService);
  }

  /**
   * Collects the two required inputs. The setters reject null at once, and build() rejects any
   * input never set, so a half-configured component cannot be created.
   */
  public static final class Builder {
    private UserModule userModuleHolder;
    private AppComponent deviceComponentHolder;
    
    private Builder() {  
    }
    
    /**
     * Each build() creates a new component with its own scoped instances, so two components built
     * from one builder do not share loaders or log sinks.
     */
    public UserComponent build() {  
      if (userModuleHolder == null) {
        throw new IllegalStateException("userModule must be set");
      }
      if (deviceComponentHolder == null) {
        throw new IllegalStateException("deviceComponent must be set");
      }
      return new DaggerUserComponent(this);
    }
    
    /**
     * Returns the builder for chaining; a second call replaces the earlier module.
     */
    public Builder setUserModule(UserModule module) {  
      if (module == null) {
        throw new NullPointerException("userModule");
      }
      this.userModuleHolder = module;
      return this;
    }
    
    public Builder setDeviceComponent(AppComponent deviceComponent) {  
      if (deviceComponent == null) {
        throw new NullPointerException("deviceComponent");
      }
      this.deviceComponentHolder = deviceComponent;
      return this;
    }
  }
}
