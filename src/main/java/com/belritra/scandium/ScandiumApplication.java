/*
 * Boots the app: onCreate builds the component graph, injects its own fields, sets the log level,
 * hooks activity lifecycle callbacks, listens for task-cache changes and registers the push
 * receiver. The callbacks feed shared state: crash-report session keys on each activity creation,
 * active users in the service manager on start and stop, and the inForeground flag and receiver
 * connection on resume and pause; that flag decides whether a finished sync raises a notification.
 */
package com.belritra.scandium;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.task.TaskCache;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.push.PushNotificationsReceiver;
import com.belritra.scandium.services.ScandiumServiceManager;
import com.belritra.scandium.services.managed.ActiveUser;
import com.belritra.scandium.ui.NotificationHelper;
import com.belritra.scandium.util.UtilComponentHolder;
import com.belritra.scandium.logging.Logger;

import java.util.Locale;

import javax.inject.Inject;

public class ScandiumApplication extends Application implements TaskCache.TaskCacheListener {

    /**
     * Static so other classes can reach the graph without the application instance; it stays null
     * until onCreate has run.
     */
    public static ApplicationComponent applicationComponent;

    @Inject
    ScandiumServiceManager services;
    @Inject
    AppInfo appInfo;
    @Inject
    BelritraBootstrap storage;
    @Inject
    CrashReporter crashReporter;

    /**
     * Written only by the resume and pause callbacks and read in onChanged.
     */
    private boolean inForeground = false;
    private static PushNotificationsReceiver fcmReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        applicationComponent = AppComponent.builder()
                .utilComponent(UtilComponentHolder.getComponent(getApplicationContext()))
                .servicesModule(new ServicesModule())
                .build();
        // Injection must come before anything below touches appInfo, storage, services or
        // crashReporter, which are null until then.
        applicationComponent.inject(this);

        fcmReceiver = new PushNotificationsReceiver();

        if (appInfo.isDebugBuild()) {
            Logger.setLevel(2);
        } else {
            Logger.setLevel(6);
        }

        registerLifecycleCallbacks();

        // Registering the application as the TaskCacheListener is what makes onChanged get called.
        storage.getDataService().getCacheManager().addListener(this);

        // Registered with the local broadcast manager, so the receiver hears only in-process
        // broadcasts with this action.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(fcmReceiver, new IntentFilter("com.belritra.scandium.FCM"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install sits in attachBaseContext because secondary dex files must be loaded
        // before onCreate uses any class from them.
        MultiDex.install(this);
    }

    public void registerActivity(ActiveUser activity) {
        services.addActiveUser(activity);
    }

    public void unregisterActivity(ActiveUser activity) {
        services.removeActiveUser(activity);
    }

    @Override
    public void onChanged(TaskCache taskCache, boolean isSynced) {
        // Example: a sync finishing while an activity is resumed (inForeground true) shows
        // nothing; the same sync after the last pause shows the synced notification.
        if (isSynced && !inForeground) {
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.showSyncedNotification();
        }
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                String customer = null;
                String team = null;
                String group = null;
                String name = null;

                // An unpaired device reports a session with all four fields null, so only the SDK
                // version key is set.
                if (storage.getDeviceAccessManager().isPaired()) {
                    DeviceAccess deviceAccess = storage.getDeviceAccessManager().getDeviceAccess();
                    customer = deviceAccess.getCustomer();
                    team = deviceAccess.getTeamName();
                    // The enum name is lower-cased with Locale.US so the value does not shift with
                    // the device language.
                    group = deviceAccess.getGroup() != null ?
                            deviceAccess.getGroup().name().toLowerCase(Locale.US) : null;
                    name = deviceAccess.getName();
                }
                crashReporter.reportSession(activity, customer, team, group, name);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only ActiveUser activities are tracked; start and stop pair up, so each one
                // registered here is removed when it stops.
                if (activity instanceof ActiveUser) {
                    registerActivity((ActiveUser) activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                inForeground = true;
                fcmReceiver.setConnected(getApplicationContext(), true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                inForeground = false;
                fcmReceiver.setConnected(getApplicationContext(), false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity instanceof ActiveUser) {
                    unregisterActivity((ActiveUser) activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
