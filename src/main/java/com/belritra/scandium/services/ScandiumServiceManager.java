/*
 * Registers the managed services: the deferred HTTP and FTP services always, plus a data storage
 * service whenever the device config describes storage. The storage description is rebuilt from
 * the asset store's current DeviceConfig at construction and on each config change. It reaches
 * DataStorageService as a SyncSchema under "EXTRA_CONFIG". The schema holds the storage
 * credentials and database, the backend database URL and the debug flag, then one entity per
 * storage object with its sync mode, fields and indexes.
 */
package com.belritra.scandium.services;

import android.content.Context;
import android.os.Bundle;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.config.ConfigStore;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.datastorage.DataStorageService;
import com.belritra.scandium.datastorage.sync.PullAndPushSyncMode;
import com.belritra.scandium.datastorage.sync.PullSyncMode;
import com.belritra.scandium.datastorage.sync.PushSyncMode;
import com.belritra.scandium.datastorage.sync.SyncMode;
import com.belritra.scandium.datastorage.sync.SyncSchema;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.services.managed.ManagedServiceDescription;

public class ScandiumServiceManager extends DeviceAccessDependentServiceManager {

    /**
     * Used only for its debug-build flag when building the schema.
     */
    private final AppInfo scandiumState;

    public ScandiumServiceManager(Context context, AppInfo scandiumState, BelritraBootstrap appComponent) {
        super(context, new BroadcastNetworkMonitor(context));
        this.scandiumState = scandiumState;

        registerService(new ManagedServiceDescription(DeferredHttpService.class));
        registerService(new ManagedServiceDescription(DeferredFtpService.class));
        reevaluateAllServices();

        // Here appComponent is the constructor parameter, which shadows the injected field; the
        // other methods read the field.
        appComponent.getDataService().getAssetStore()
                .addListener(new ConfigStore.ConfigListener() {
                    @Override
                    public void onConfigChanged(ConfigStore store) {
                        reevaluateAllServices();
                    }
                });
    }

    private void reevaluateAllServices() {
        SyncSchema schema = buildStorageConfig();
        // With no storage in the config nothing is registered, and this method does not remove a
        // storage service registered earlier.
        if (schema != null) {
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_CONFIG", buildStorageConfig());
            registerService(new ManagedServiceDescription(DataStorageService.class, args));
        }
    }

    /**
     * Returns null when the config, its services or its storage section is missing; otherwise
     * builds the full schema.
     */
    private SyncSchema buildStorageConfig() {
        DeviceConfig config = appComponent.getDataService().getAssetStore().getConfig();
        if (config == null) {
            Logger.info("ScandiumServiceManager", "Device Config is non-existent.");
            return null;
        }

        if (config.getServices() == null) {
            Logger.info("ScandiumServiceManager", "No services in device config.");
            return null;
        }

        DeviceConfig.StorageService service = config.getServices().getStorage();
        if (service == null) {
            Logger.info("ScandiumServiceManager", "No storage service in device config.");
            return null;
        }
        SyncSchema syncSchema = new SyncSchema(service.getUser(), service.getPassword(),
                service.getDatabase(), appComponent.getSessionManager().getBackendDbUrl(), scandiumState.isDebugBuild());

        for (DeviceConfig.StorageService.StorageObject object : service.getObjects()) {
            DeviceConfig.StorageService.StorageObjectSync storageObjectSync = object.getSync();
            SyncMode syncMode;
            // An object without a sync section uses PULL_AND_PUSH; the default branch also maps
            // unknown strategy names to it.
            String strategy = storageObjectSync == null
                    ? "PULL_AND_PUSH"
                    : storageObjectSync.getStrategy();

            switch (strategy) {
                case "PULL_AND_PUSH":
                    syncMode = new PullAndPushSyncMode();
                    break;

                case "PULL":
                    syncMode = new PullSyncMode();
                    break;

                case "PUSH":
                    // storageObjectSync is non-null here, since a missing sync section selects
                    // PULL_AND_PUSH instead.
                    Object dataRetentionName = storageObjectSync.getConfig().get("data_retention");
                    Object pushDeletes = storageObjectSync.getConfig().get("push_deletes");
                    // Only a missing data_retention gets a default. A name that is present but is
                    // not a PushCleanup constant makes valueOf throw IllegalArgumentException.
                    // Example: a config with only push_deletes true gives KEEP_AFTER_PUSH with
                    // push deletes on.
                    if (dataRetentionName == null) {
                        Logger.warnFormat("ScandiumServiceManager", "Unknown data retention '%s'. Defaulting to KEEP_AFTER_PUSH", dataRetentionName);
                        dataRetentionName = "KEEP_AFTER_PUSH";
                    }
                    PushSyncMode.PushCleanup dataRetention = PushSyncMode.PushCleanup.valueOf((String) dataRetentionName);
                    // push_deletes is cast as it stands, so a missing key passes null.
                    syncMode = new PushSyncMode(dataRetention, (Boolean) pushDeletes);
                    break;

                default:
                    Logger.warnFormat("ScandiumServiceManager", "Unknown sync strategy '%s'. Defaulting to PULL_AND_PUSH", strategy);
                    syncMode = new PullAndPushSyncMode();
            }
            // Each entity is added before its fields and indexes, which refer to it by object
            // name.
            syncSchema.addEntity(object.getName(), object.getType(), syncMode);

            for (DeviceConfig.StorageService.StorageField field : object.getFields()) {
                syncSchema.addAttribute(object.getName(), field.getName(), field.getType());
            }

            for (DeviceConfig.StorageService.StorageIndex index : object.getIndexes()) {
                syncSchema.addIndex(object.getName(), index.getName(), index.getFields());
            }
        }

        return syncSchema;
    }
}
