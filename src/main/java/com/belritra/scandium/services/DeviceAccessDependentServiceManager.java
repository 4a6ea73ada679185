/*
 * Makes the managed services depend on device pairing. A receiver for the paired and unpaired
 * broadcasts checks pairing itself. When unpaired it stops all services under this object's lock;
 * otherwise it reruns the service update. Both policy hooks return STOP while unpaired and defer
 * to the base manager when paired. After each update the manager adds itself to the global logger
 * if any user is active and removes itself if none is; pushLog forwards entries there.
 */
package com.belritra.scandium.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.network.NetworkMonitor;
import com.belritra.scandium.services.managed.ManagedServiceConnection;
import com.belritra.scandium.services.managed.ServiceManager;
import com.belritra.scandium.services.managed.SyncPolicy;

import javax.inject.Inject;

public class DeviceAccessDependentServiceManager extends ServiceManager {

    @Inject
    protected BelritraBootstrap appComponent;

    public DeviceAccessDependentServiceManager(Context context, NetworkMonitor networkMonitor) {
        super(context, networkMonitor);
        // Fills appComponent, which the overrides below and the receiver read.
        ScandiumApplication.applicationComponent.inject(this);

        registerSyncReceiver(context);
    }

    @Override
    protected void updateAllServices() {
        super.updateAllServices();
        // activeUsers comes from the base manager; when it is empty, this manager is detached from
        // the global logger.
        if (activeUsers.isEmpty()) {
            appComponent.getGlobalLogger().reject(this);
        } else {
            appComponent.getGlobalLogger().accept(this);
        }
    }

    @Override
    public void pushLog(String level, String message) {
        appComponent.getGlobalLogger().pushLog(level, message);
    }

    private void registerSyncReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belritra.scandium.ScandiumApplication.PAIRED_BROADCAST_INTENT");
        filter.addAction("com.belritra.scandium.ScandiumApplication.UNPAIRED_BROADCAST_INTENT");
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's action is not inspected; pairing state alone decides, so either
                // broadcast leads to the same check.
                if (!appComponent.getDeviceAccessManager().isPaired()) {
                    Logger.info("DeviceAccessDependentServiceManager", "Device is not paired - stopping all services.");
                    synchronized (DeviceAccessDependentServiceManager.this) {
                        stopAllServices();
                    }
                } else {
                    Logger.info("DeviceAccessDependentServiceManager", "Device is paired - triggering user state change.");
                    updateAllServicesLocked();
                }
            }
        }, filter);
    }

    @Override
    public SyncPolicy computeSyncPolicy(ManagedServiceConnection connection, ConnectionState hostConnectionState, boolean isUserSync) {
        // Pairing is read fresh on every call; while unpaired, the connection, host state and
        // user-sync flag have no effect.
        return !appComponent.getDeviceAccessManager().isPaired()
                ? new SyncPolicy(SyncPolicy.Action.STOP)
                : super.computeSyncPolicy(connection, hostConnectionState, isUserSync);
    }

    @Override
    public SyncPolicy computeStartPolicy(ManagedServiceConnection connection, ConnectionState hostConnectionState, boolean isUserSync) {
        return !appComponent.getDeviceAccessManager().isPaired()
                ? new SyncPolicy(SyncPolicy.Action.STOP)
                : super.computeStartPolicy(connection, hostConnectionState, isUserSync);
    }
}
