/*
 * Decides for each registered service class whether it runs, stops or syncs later, based on
 * whether any ActiveUser is registered and whether the network is online. Registration and user
 * changes use computeStartPolicy, network changes use computeSyncPolicy, and applyPolicy cancels
 * any pending alarm or delayed stop before acting. A SYNC_AFTER with a delay stops the service
 * once it is idle and sets an AlarmManager alarm. The alarm's broadcast reaches the receiver
 * registered here, which starts the service, stops it again 5 seconds later and then reapplies the
 * start policy. The activeUsers set is the lock for most of this state.
 */
package com.belritra.scandium.services.managed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.services.managed.SyncPolicy.Action;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.network.ConnectionStateListener;
import com.belritra.scandium.network.NetworkMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceManager implements LogWriter, ConnectionStateListener {
    private final Context appContext;
    protected final Set<ActiveUser> activeUsers;
    /**
     * One connection per service class; registering the same class again reuses its connection and
     * id.
     */
    private final Map<Class<?>, ManagedServiceConnection> services;
    private final NetworkMonitor connectivity;
    /**
     * Ids start at 1, and each becomes its service's alarm request code.
     */
    private int nextServiceId = 0;
    /**
     * Delayed re-evaluation scheduled when the last user leaves; it is cancelled if a user is
     * added first.
     */
    private ScheduledFuture pendingStop = null;

    public enum ConnectionState {
        OFFLINE,
        ONLINE
    }

    private ConnectionState connectionState = ConnectionState.OFFLINE;

    public ServiceManager(Context context, NetworkMonitor connectivity) {
        this.appContext = context.getApplicationContext();
        activeUsers = new HashSet<>();
        services = new HashMap<>();
        this.connectivity = connectivity;
        // The initial state is read before listening begins, so policies are correct before the
        // first change event.
        connectionState = connectivity.isConnected() ? ConnectionState.ONLINE : ConnectionState.OFFLINE;
        this.connectivity.addListener(this);
        this.connectivity.start();

        registerSyncReceiver(context);
    }

    private void registerSyncReceiver(Context context) {
        BroadcastReceiver syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (ServiceManager.this) {
                    // Broadcasts without the class extra, or for a class that is not registered,
                    // are ignored.
                    if (intent.hasExtra(EXTRA_SERVICE_CLASS)) {
                        Class serviceClass = (Class) intent.getSerializableExtra(EXTRA_SERVICE_CLASS);

                        ManagedServiceConnection connection = services.get(serviceClass);
                        if (connection != null) {
                            // The alarm has fired, so its intent is dropped before scheduleSync
                            // runs the service.
                            connection.setRestartIntent(null);
                            scheduleSync(connection);
                        }
                    }
                }
            }

        };
        IntentFilter syncFilter = new IntentFilter(SERVICE_SYNC_RESTART_ACTION);
        // From API 33 the receiver must state whether it is exported; it is registered as not
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(syncReceiver, syncFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(syncReceiver, syncFilter);
        }
    }

    public void registerService(final ManagedServiceDescription newDescription) {
        synchronized (activeUsers) {
            ManagedServiceConnection service = services.get(newDescription.getServiceClass());
            // Replacing the description keeps the existing binding and the cached restart time.
            if (service != null) {
                service.setDescription(newDescription);
            } else {
                nextServiceId++;
                service = new ManagedServiceConnection(nextServiceId, newDescription, this);
            }
            services.put(newDescription.getServiceClass(), service);
            // The new or updated service gets a start policy right away, for example START if any
            // user is active.
            updateService(service);
        }
    }

    protected void stopAllServices() {
        for (ManagedServiceConnection service : services.values()) {
            service.stop(appContext);
        }
    }

    public void addActiveUser(ActiveUser activeUser) {
        synchronized (activeUsers) {
            if (pendingStop != null) {
                // cancel(false) lets an update that is already running finish; that task also
                // checks the set for emptiness itself.
                pendingStop.cancel(false);
            }
            activeUsers.add(activeUser);
            // Only the change from zero users to one re-evaluates services; further users change
            // nothing.
            if (activeUsers.size() == 1) {
                Logger.info(LOG_TAG, "First active user added.");
                updateAllServices();
            }
        }
    }

    // Services are updated 2 seconds after the last active user is removed, unless a user is added again meanwhile.
    public void removeActiveUser(ActiveUser activeUser) {
        synchronized (activeUsers) {
            activeUsers.remove(activeUser);

            if (activeUsers.isEmpty()) {
                Logger.info(LOG_TAG, "Last active user removed.");
                // A new single-thread executor for each removal; the shutdown below still lets the
                // scheduled task run.
                final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
                pendingStop = scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (activeUsers) {
                            // Checked again because a user may have been added during the 2000 ms
                            // delay.
                            if (activeUsers.isEmpty()) {
                                updateAllServices();
                            }
                        }
                    }
                }, 2000, TimeUnit.MILLISECONDS);
                scheduler.shutdown();
            }
        }
    }

    protected void updateAllServicesLocked() {
        synchronized (activeUsers) {
            for (ManagedServiceConnection sc : services.values()) {
                updateService(sc);
            }
        }
    }

    /**
     * Iterates without taking a lock; addActiveUser and the delayed task in removeActiveUser hold
     * activeUsers when they call it.
     */
    protected void updateAllServices() {
        for (ManagedServiceConnection sc : services.values()) {
            updateService(sc);
        }
    }


    private void updateService(ManagedServiceConnection service) {
        // Any active user yields START.
        SyncPolicy policy = computeStartPolicy(service, connectionState, activeUsers.size() > 0);
        if (policy != null) {
            applyPolicy(service, policy);
        }
    }

    @Override
    public void onConnectionStateChanged(boolean newConnectionState) {
        synchronized (activeUsers) {
            connectionState = newConnectionState ? ConnectionState.ONLINE : ConnectionState.OFFLINE;
            // Network changes use the sync policy, which returns null while users are active, so
            // running services are left alone.
            reevaluateAllServices();
        }
    }

    private void reevaluateAllServices() {
        for (ManagedServiceConnection service : services.values()) {
            SyncPolicy policy = computeSyncPolicy(service, connectionState, activeUsers.size() > 0);
            if (policy != null) {
                applyPolicy(service, policy);
            }
        }
    }

    // Cancels any pending alarm and sync for the service, then starts, stops or schedules it as the policy says.
    private synchronized void applyPolicy(final ManagedServiceConnection service, final SyncPolicy policy) {
        if (policy == null) {
            return;
        }

        // Cancelling first makes a new policy replace, rather than add to, an earlier alarm or
        // delayed stop.
        cancelAlarm(service);

        if (service.getPendingSync() != null) {
            // cancel(true) may interrupt a delayed stop that is already running.
            service.getPendingSync().cancel(true);
            service.setPendingSync(null);
        }

        switch (policy.getAction()) {
            case START:
                Logger.info(LOG_TAG, "Starting " + service.getServiceClass().getSimpleName());
                // The foreground flag sent to the service is true exactly when users are active.
                service.start(appContext, activeUsers.size() > 0);
                break;
            case STOP:
                Logger.info(LOG_TAG, "Stopping " + service.getServiceClass().getSimpleName());
                service.stop(appContext);
                break;
            case SYNC_AFTER:
                // A positive delay means stop once idle and then set an alarm; zero or less means
                // sync now. For example, a restart time 60000 ms ahead logs "for 60 seconds".
                if (policy.getSyncIntervalMillis() > 0) {
                    // Integer division logs whole seconds, so 90500 ms logs as 90.
                    Logger.info(LOG_TAG, "Pausing (if idle) " + service.getServiceClass().getSimpleName() + " for " + policy.getSyncIntervalMillis() / 1000 + " seconds");
                    service.stop(appContext, new ServiceStateMachine.StateCallback() {

                        @Override
                        public void onReached() {
                            // The alarm is set only after the service has actually reached
                            // STOPPING.
                            scheduleAlarm(service, policy.getSyncIntervalMillis());
                        }

                        @Override
                        public void onCancelled() {

                        }

                    });
                } else {
                    Logger.info(LOG_TAG, "Syncing " + service.getServiceClass().getSimpleName());
                    scheduleSync(service);
                }
                break;
        }
    }

    private void scheduleSync(final ManagedServiceConnection service) {
        // Starts with the foreground flag false, whatever the user count, and gives the service a
        // 5000 ms window to sync.
        service.start(appContext, false);
        final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        service.setPendingSync(scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // After the window, the service stops when idle, and the start policy is then
                // reapplied, which may set the next alarm or start the service for new users.
                service.stop(appContext, new ServiceStateMachine.StateCallback() {
                    @Override
                    public void onReached() {
                        updateService(service);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }, 5000, TimeUnit.MILLISECONDS));
        // shutdown refuses new tasks, but the delayed task already scheduled still runs.
        scheduler.shutdown();
    }

    private void scheduleAlarm(ManagedServiceConnection service, long delay) {
        Intent broadcastIntent = new Intent(SERVICE_SYNC_RESTART_ACTION);
        // setPackage makes the broadcast explicit to this app, so the receiver registered here
        // gets it.
        broadcastIntent.setPackage(appContext.getPackageName());
        broadcastIntent.putExtra(EXTRA_SERVICE_CLASS, service.getServiceClass());
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Intents that differ only in extras count as the same PendingIntent, so the service id
        // used as request code keeps one alarm per class.
        PendingIntent scheduledIntent = PendingIntent.getBroadcast(appContext, service.getId(), broadcastIntent, pendingFlags);
        service.setRestartIntent(scheduledIntent);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; a delay of 600000 fires
        // about ten minutes later, and since API 19 set may be delivered late because the system
        // batches alarms.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, scheduledIntent);
    }

    private void cancelAlarm(ManagedServiceConnection service) {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent scheduledIntent = service.getRestartIntent();
        if (scheduledIntent != null) {
            alarmManager.cancel(scheduledIntent);
            service.setRestartIntent(null);
        }
    }

    @Override
    public void pushLog(String tag, String msg) {
        // Currently unused.
    }

    // Policy applied when the connection state changes; null while there are active users.
    public SyncPolicy computeSyncPolicy(ManagedServiceConnection service, ConnectionState conn, boolean active) {
        // Example: online with no users and served at now + 60000 gives SYNC_AFTER 60000, while
        // served at 0 or in the past gives SYNC_AFTER 0, which syncs now.
        long served = service.getPreferredRestartTime();
        if (!active && conn == ConnectionState.ONLINE) {
            if (served == ManagedService.PREFERRED_RESTART_NEVER) {
                return new SyncPolicy(Action.STOP);
            } else if (served == ManagedService.PREFERRED_RESTART_UNKNOWN || served < System.currentTimeMillis()) {
                return new SyncPolicy(Action.SYNC_AFTER, 0);
            } else {
                return new SyncPolicy(Action.SYNC_AFTER, served - System.currentTimeMillis());
            }
        } else if (!active) {
            // Offline with no users always stops.
            return new SyncPolicy(Action.STOP);
        }
        return null;
    }

    // Policy applied when a service is registered or updated: started while there are active users,
    // otherwise synced later when online and a future restart time is known, else stopped.
    public SyncPolicy computeStartPolicy(ManagedServiceConnection service, ConnectionState conn, boolean active) {
        final long served = service.getPreferredRestartTime();
        if (active) {
            return new SyncPolicy(Action.START);
        } else if (conn != ConnectionState.ONLINE) {
            return new SyncPolicy(Action.STOP);
        } else if (served != ManagedService.PREFERRED_RESTART_NEVER && served != ManagedService.PREFERRED_RESTART_UNKNOWN && served >= System.currentTimeMillis()) {
            return new SyncPolicy(Action.SYNC_AFTER, served - System.currentTimeMillis());
        } else {
            return new SyncPolicy(Action.STOP);
        }
    }

    /**
     * Action of the alarm broadcast that the receiver registered in the constructor listens for.
     */
    protected static final String SERVICE_SYNC_RESTART_ACTION = "com.belritra.scandium.services.managed.ServiceManager.SERVICE_SYNC";
    protected static final String EXTRA_SERVICE_CLASS = "EXTRA_SERVICE_CLASS";
    protected static final String LOG_TAG = "ServiceManager";
}
