/*
 * Android service base that tracks its lifecycle in a ServiceStateMachine. onCreate enters
 * STARTING, and the first intent from onStartCommand or onBind enters IDLE and calls
 * onServiceStarted; later intents call onServiceCommand instead. Subclasses report work through
 * updateBusyState, which switches between IDLE and BUSY. stopWhenIdle stops at once from IDLE,
 * otherwise sets wantsToStop so that onStateChange stops the service on its next return to IDLE,
 * and callbacks waiting for STOPPING then fire. A start command that arrives while such a stop is
 * pending cancels it.
 */
package com.belritra.scandium.services.managed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.logging.Logger;

public abstract class ManagedService extends Service implements LogWriter, ServiceStateMachine.StateListener {
    /**
     * Restart-time value that ServiceManager turns into a STOP policy.
     */
    public static final int PREFERRED_RESTART_NEVER = -1;
    /**
     * Restart-time value meaning no preference; computeSyncPolicy then syncs at once.
     */
    public static final int PREFERRED_RESTART_UNKNOWN = 0;

    private final ServiceStateMachine stateMachine = new ServiceStateMachine();
    private long preferredRestartTime = 0;
    /**
     * Set by stopWhenIdle when a stop is asked for outside IDLE; read in onStateChange and cleared
     * by a start command.
     */
    private boolean wantsToStop = false;
    private LogWriter logger = null;

    public enum ServiceState {
        STOPPED,
        STARTING,
        IDLE,
        BUSY,
        STOPPING
    }


    // The moment on which the service prefers to restart. pass 0 if this is not important,
    // PREFERRED_RESTART_NEVER to ensure the service won't restart.
    public long getPreferredTimeOfRestart() {
        return preferredRestartTime;
    }

    protected void setPreferredTimeOfRestart(long timestamp) {
        preferredRestartTime = timestamp;
    }

    public void stopWhenIdle(ServiceStateMachine.StateCallback callback) {
        synchronized (stateMachine) {
            // Already stopping or stopped: the callback runs right away, under the lock, and is
            // never registered.
            if (stateMachine.getState() == ServiceState.STOPPING || stateMachine.getState() == ServiceState.STOPPED) {
                callback.onReached();
            } else {
                // Registered before the state change so that the setState(STOPPING) below delivers
                // onReached to it.
                stateMachine.addStateCallback(callback, ServiceState.STOPPING);
                if (stateMachine.getState() == ServiceState.IDLE) {
                    stateMachine.setState(ServiceState.STOPPING);
                    stopSelf();
                } else {
                    wantsToStop = true;
                }
            }
        }
    }

    protected boolean updateBusyState(boolean isBusy) {
        synchronized (stateMachine) {
            // Outside IDLE and BUSY, for example while STARTING before the first intent or once
            // STOPPING, the state is left alone and false is returned.
            if (stateMachine.getState() == ServiceState.IDLE || stateMachine.getState() == ServiceState.BUSY) {
                stateMachine.setState(isBusy ? ServiceState.BUSY : ServiceState.IDLE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStateChange(ServiceState oldState, ServiceState newState) {
        // Runs inside setState, so this STOPPING transition nests within the one that reached IDLE
        // and fires the STOPPING callbacks there.
        if (wantsToStop && newState == ServiceState.IDLE) {
            stateMachine.setState(ServiceState.STOPPING);
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wantsToStop = false;
        stateMachine.addStateListener(this);
        synchronized (stateMachine) {
            Logger.info(getClass().getSimpleName(), "Service started.");
            stateMachine.setState(ServiceState.STARTING);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent, false);
        // START_NOT_STICKY: the system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        handleIntent(intent, true);
        return createBinder(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (stateMachine) {
            Logger.info(getClass().getSimpleName(), "Service stopped.");
            stateMachine.setState(ServiceState.STOPPED);  // triggers ManagedService.onStateChange()
        }
        stateMachine.removeStateListener(null);
    }

    private void handleIntent(Intent intent, boolean retainService) {
        synchronized (stateMachine) {
            Bundle extras = new Bundle();
            // Without the extra, subclasses receive an empty Bundle rather than null.
            if (intent.hasExtra(ManagedServiceDescription.EXTRA_BUNDLE)) {
                extras = intent.getBundleExtra(ManagedServiceDescription.EXTRA_BUNDLE);
            }

            boolean appInForeground = intent.getBooleanExtra(ManagedServiceConnection.EXTRA_APP_IN_FOREGROUND, false);
            // Only a start command, not a bind, abandons a pending stop-when-idle, and callbacks
            // waiting for STOPPING get onCancelled.
            if (!retainService && wantsToStop) {
                wantsToStop = false;
                stateMachine.cancelCallbacksForState(ServiceState.STOPPING);
                Logger.info(getClass().getSimpleName(), "Abandoned wantsToStop");
            }

            if (stateMachine.getState() == ServiceState.STARTING) {
                stateMachine.setState(ServiceState.IDLE);
                onServiceStarted(extras, appInForeground);
            } else {
                onServiceCommand(extras, appInForeground);
            }
        }
    }

    protected void setLogger(LogWriter logger) {
        this.logger = logger;
    }

    @Override
    public void pushLog(String tag, String msg) {
        if (logger != null) {
            logger.pushLog(tag, msg);
        }
    }

    protected abstract IBinder createBinder(Intent intent);

    protected abstract void onServiceStarted(Bundle parameters, boolean inForeground);

    protected abstract void onServiceCommand(Bundle parameters, boolean inForeground);

}
