/*
 * Client-side handle that ServiceManager keeps for one managed service. start sends a start intent
 * carrying the description's extras and the foreground flag, then binds without extras. Once
 * connected, it keeps the ServiceBinder, passes the service the logger and caches the service's
 * preferred restart time. stop asks a bound service to stop when idle, or stops an unbound one
 * directly, then unbinds. The cached time lets getPreferredRestartTime answer after unbinding, and
 * the object also holds the alarm intent and delayed sync task that ServiceManager cancels and
 * replaces.
 */
package com.belritra.scandium.services.managed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belritra.logging.LogWriter;

import java.util.concurrent.ScheduledFuture;

public class ManagedServiceConnection {
    private static String TAG = "ManagedServiceConnection";
    /**
     * Used as the PendingIntent request code, so that each service's alarm is distinct.
     */
    private final int id;
    private ManagedServiceDescription descriptor;
    private ServiceConnection connection = null;
    private ServiceBinder binder = null;
    private PendingIntent restartIntent = null;
    private ScheduledFuture pendingSync = null;
    /**
     * -1 equals PREFERRED_RESTART_NEVER, so a service that has never been bound yields a STOP
     * policy.
     */
    private long lastRestartTime = -1;
    private LogWriter logger;

    ManagedServiceConnection(int id, ManagedServiceDescription description, LogWriter logger) {
        this.id = id;
        this.descriptor = description;
        this.logger = logger;
    }

    protected int getId() {
        return id;
    }

    protected void setDescription(ManagedServiceDescription description) {
        this.descriptor = description;
    }

    protected Class<?> getServiceClass() {
        return descriptor.getServiceClass();
    }

    protected PendingIntent getRestartIntent() {
        return this.restartIntent;
    }

    protected void setRestartIntent(PendingIntent restartIntent) {
        this.restartIntent = restartIntent;
    }

    protected ScheduledFuture getPendingSync() {
        return pendingSync;
    }

    protected void setPendingSync(ScheduledFuture pendingSync) {
        this.pendingSync = pendingSync;
    }

    private void bindToService(Context context) {
        // Binds at most once; while a connection exists, further calls do nothing.
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // called on main thread
                    synchronized (ManagedServiceConnection.this) {
                        // Ignores callbacks from a connection that unbindFromService has already
                        // cleared or replaced.
                        if (connection == this) {
                            // The cast requires the service's createBinder to return a
                            // ServiceBinder.
                            binder = (ServiceBinder) service;
                            binder.getManagedService().setLogger(logger);
                            saveRestartTime();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // called on main thread
                    synchronized (ManagedServiceConnection.this) {
                        if (connection == this) {
                            binder = null;
                        }
                    }
                }
            };
            context.bindService(descriptor.createIntentOptionalExtras(context, false), connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindFromService(Context context) {
        if (connection != null) {
            // Caches the restart time while the binder is still set, before it is cleared below.
            saveRestartTime();
            context.unbindService(connection);
            connection = null;
            binder = null;
        }
    }

    protected synchronized void start(Context context, boolean inForeground) {
        Intent intent = descriptor.createIntent(context);
        intent.putExtra(EXTRA_APP_IN_FOREGROUND, inForeground);
        context.startService(intent);
        bindToService(context);
    }

    protected void stop(Context context) {
        stop(context, null);
    }

    protected synchronized void stop(final Context context, final ServiceStateMachine.StateCallback callback) {
        // When bound, the stop waits for the service to become idle, and onReached records the
        // final restart time.
        if (binder != null) {
            binder.getManagedService().stopWhenIdle(new ServiceStateMachine.StateCallback() {

                @Override
                public void onReached() {
                    saveRestartTime();
                    if (callback != null) {
                        callback.onReached();
                    }
                }

                @Override
                public void onCancelled() {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }

            });
        } else {
            // When not bound there is no state to wait for, so the service is stopped directly and
            // the callback is reached at once.
            context.stopService(descriptor.createIntentOptionalExtras(context, false));
            if (callback != null) {
                callback.onReached();
            }
        }
        // Unbinds immediately; the callback given to stopWhenIdle stays registered in the
        // service's state machine and fires when STOPPING is reached.
        unbindFromService(context);
    }

    protected synchronized long getPreferredRestartTime() {
        if (binder != null) {
            return binder.getManagedService().getPreferredTimeOfRestart();
        }
        return lastRestartTime;
    }

    private void saveRestartTime() {
        if (binder != null) {
            lastRestartTime = binder.getManagedService().getPreferredTimeOfRestart();
        }
    }

    protected static final String EXTRA_APP_IN_FOREGROUND = "EXTRA_APP_IN_FOREGROUND";
}
