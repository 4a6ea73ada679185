/*
 * Builds the user-level loaders, clients and log sinks from the application Context, AppConfig and
 * DataService, adding the DeviceAccess fixed when the module is constructed. The loaders and
 * clients take AppConfig's backend URL, while the global log sink uses getBackendWsUrl; the
 * "local" and "global" names keep the two LogSink bindings apart. The module keeps no state
 * besides that DeviceAccess and builds a new object on each call; reuse comes from the scoping in
 * DaggerUserComponent.
 */
package com.belritra.scandium.download.di;

import android.content.Context;

import com.belritra.logging.LogSink;
import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.auth.DeviceAccessManager;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.config.ConfigLoader;
import com.belritra.scandium.backend.sdk.SdkUpdater;
import com.belritra.scandium.backend.task.TaskDownloader;
import com.belritra.scandium.backend.version.VersionSyncManager;
import com.belritra.scandium.backend.logs.ActivityLogEmitter;
import com.belritra.scandium.backend.logs.LocalActivityLogEmitter;
import com.belritra.scandium.fcm.FcmRegistrar;
import com.belritra.scandium.logging.ResourceProvider;

import dagger.Module;
import dagger.Provides;

import java.io.File;

import javax.inject.Named;

@Module
public class UserModule {
    /**
     * Used by the notification registrar, config loader, task downloader and version sync manager;
     * the SDK updater and DeviceAccessService are built without it.
     */
    private final DeviceAccess deviceAccess;
    
    public UserModule(DeviceAccess deviceAccess) {
        this.deviceAccess = deviceAccess;
    }
    
    @Provides
    public FcmRegistrar provideNotificationService(@Named("application") Context context, AppConfig config) {
        return new FcmRegistrar(context, deviceAccess, config.getBackendUrl());
    }

    @Provides
    public DeviceAccessService provideAnalytics(@Named("application") Context context, AppConfig config) {
        return new DeviceAccessService(context, config.getBackendUrl());
    }

    @Provides
    public ConfigLoader provideSessionClient(@Named("application") Context context, AppConfig config, DataService dataService) {
        return new ConfigLoader(context, dataService.getAssetStore(), deviceAccess, config.getBackendUrl());
    }

    @Provides
    public TaskDownloader provideTransport(@Named("application") Context context, AppConfig config, DataService dataService) {
        return new TaskDownloader(context, dataService.getAssetStore(), dataService.getCacheManager(), deviceAccess, config.getBackendUrl());
    }
    
    /**
     * Unlike the other loaders it takes the database store from DataService and no DeviceAccess.
     */
    @Provides
    public SdkUpdater provideStorage(@Named("application") Context context, AppConfig config, DataService dataService) {
        return new SdkUpdater(context, dataService.getAssetStore(), dataService.getDbStore(), config.getBackendUrl());
    }
    
    @Provides
    public VersionSyncManager provideVersionClient(@Named("application") Context context, AppConfig config, DataService dataService) {
        return new VersionSyncManager(context, dataService.getFileStore(), deviceAccess, config.getBackendUrl());
    }

    @Provides
    @Named("local")
    public LogSink provideLocalEndpoint(ResourceProvider appInfo, DevicePreferences preferences) {
        // The address comes from DevicePreferences rather than AppConfig, so the local sink
        // follows the device's stored setting.
        String ip = preferences.getString("com.belritra.scandium.DevSettings.LOCAL_DEV", "com.belritra.scandium.DevSettings.LOCAL_DEV_IP");
        // Both sinks are given the same logs folder inside the files directory, so they share one
        // directory on disk.
        File storeDir = new File(appInfo.getFilesDir().toString(), "logs");
        return new LocalActivityLogEmitter(ip, storeDir);
    }

    @Provides
    @Named("global")
    public LogSink provideGlobalEndpoint(ResourceProvider appInfo, DeviceAccessManager deviceAccessManager, AppConfig builder) {
        // With no DeviceAccess yet, an empty token is passed instead of failing, so the sink can
        // still be built before the device has access.
        String token = deviceAccessManager.getDeviceAccess() != null ? deviceAccessManager.getDeviceAccess().getToken() : "";
        File storeDir = new File(appInfo.getFilesDir().toString(), "logs");
        return new ActivityLogEmitter(builder.getBackendWsUrl(), token, storeDir);
    }
}
