/*
 * Implements AppComponent by wiring providers once in initialize and then answering each accessor
 * from them. Values from UtilComponent (context, Gson, ResourceProvider, ScreenMetrics) are
 * fetched fresh on each get through small adapters that reject null. Every DeviceModule-built
 * object sits behind a ScopedProvider, so one component instance creates at most one of each.
 * Because those scoped providers are shared, the AuthService from this component receives the same
 * DeviceAccessManager, DevicePreferences and DataService that the other accessors return.
 * Instances are made only through Builder.
 */
package com.belritra.scandium.auth;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.util.UtilComponent;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;

import dagger.internal.Factory;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<DevicePreferences> devicePreferencesProvider;

  private Provider<Context> contextProvider;

  private Provider<AppConfig> appConfigProvider;

  private Provider<DeviceAccessManager> deviceAccessManagerProvider;

  private Provider<AuthService> authServiceProvider;

  private Provider<DataService> dataServiceProvider;

  private Provider<DownloadService> downloadServiceProvider;

  private Provider<Gson> gsonProvider;

  private Provider<ResourceProvider> resourceProviderProvider;

  private Provider<ScreenMetrics> screenMetricsProvider;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers are assigned in dependency order: each factory receives the provider objects it
   * needs, so a provider must be created before any factory that takes it, or that factory would
   * capture null.
   */
  private void initialize(final Builder builder) {
    this.contextProvider = new Factory<Context>() {
      // Reads builder.utilComponent when the adapter is created, so later changes to the builder
      // don't affect this component.
      private final UtilComponent utilComponent = builder.utilComponent;

      @Override
      public Context get() {
        // Called on every get, not cached; a null from UtilComponent becomes a
        // NullPointerException here instead of a null dependency further down.
        Context provided = utilComponent.getApplicationContext();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    // The first get() calls PreferencesFactory and later calls return that same instance, so
    // AppConfig and DeviceAccessManager both receive the identical DevicePreferences.
    this.devicePreferencesProvider =
        ScopedProvider.create(PreferencesFactory.create(builder.deviceModule, contextProvider));
    this.appConfigProvider =
        ScopedProvider.create(SessionManagerFactory.create(builder.deviceModule, contextProvider, devicePreferencesProvider));
    this.gsonProvider = new Factory<Gson>() {
      private final UtilComponent utilComponent = builder.utilComponent;

      @Override
      public Gson get() {
        Gson provided = utilComponent.getGson();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.deviceAccessManagerProvider =
        ScopedProvider.create(DeviceAccessManagerFactory.create(builder.deviceModule, contextProvider,
        devicePreferencesProvider, gsonProvider));
    this.dataServiceProvider =
        ScopedProvider.create(DataServiceFactory.create(builder.deviceModule, contextProvider));
    // The first get() can construct AppConfig, DevicePreferences, DeviceAccessManager and
    // DataService through their scoped providers if none has been requested yet.
    this.authServiceProvider =
        ScopedProvider.create(SyncManagerFactory.create(builder.deviceModule, contextProvider, appConfigProvider,
        devicePreferencesProvider, deviceAccessManagerProvider, dataServiceProvider));
    // Built from the scoped AuthService, so DownloadService and getSyncManager share one
    // AuthService.
    this.downloadServiceProvider =
        ScopedProvider.create(SyncServiceFactory.create(builder.deviceModule, authServiceProvider));
    this.resourceProviderProvider = new Factory<ResourceProvider>() {
      private final UtilComponent utilComponent = builder.utilComponent;

      @Override
      public ResourceProvider get() {
        ResourceProvider provided = utilComponent.getCache();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.screenMetricsProvider = new Factory<ScreenMetrics>() {
      private final UtilComponent utilComponent = builder.utilComponent;

      @Override
      public ScreenMetrics get() {
        ScreenMetrics provided = utilComponent.getStorage();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
  }

  @Override
  public AppConfig getSessionManager() {
    return appConfigProvider.get();
  }

  @Override
  public DevicePreferences getPreferences() {
    return devicePreferencesProvider.get();
  }

  @Override
  public DeviceAccessManager getDeviceAccessManager() {
    return deviceAccessManagerProvider.get();
  }

  @Override
  public AuthService getSyncManager() {
    return authServiceProvider.get();
  }

  @Override
  public DataService getDataService() {
    return dataServiceProvider.get();
  }

  @Override
  public DownloadService getSyncService() {
    return downloadServiceProvider.get();
  }

  @Override
  public Context getApplicationContext() {
    return contextProvider.get();
  }

  @Override
  public ResourceProvider getEventLogger() {
    return resourceProviderProvider.get();
  }

  public static final class Builder {
    private DeviceModule deviceModule;

    private UtilComponent utilComponent;

    private Builder() {
    }

    /**
     * DeviceModule is optional and defaults to a plain instance, while UtilComponent is required
     * because four providers read from it.
     */
    public AppComponent build() {
      if (deviceModule == null) {
        this.deviceModule = new DeviceModule();
      }
      if (utilComponent == null) {
        throw new IllegalStateException("utilComponent must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Null is rejected here, so build() sees a null module only when this setter was never called.
     */
    public Builder setDeviceModule(DeviceModule deviceModule) {
      if (deviceModule == null) {
        throw new NullPointerException("deviceModule");
      }
      this.deviceModule = deviceModule;
      return this;
    }

    public Builder setUtilComponent(UtilComponent utilComponent) {
      if (utilComponent == null) {
        throw new NullPointerException("utilComponent");
      }
      this.utilComponent = utilComponent;
      return this;
    }
  }
}
