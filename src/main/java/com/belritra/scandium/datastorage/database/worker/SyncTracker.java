/*
 * Turns raw replication states and an active-task count into a smoothed sync state for one
 * database, and reports each change to a listener. Callers set the raw state and the count; either
 * setter may call updateState, which maps the raw state to the reported one and notifies when it
 * differs. An IDLE that comes straight after RUNNING is held back for 4 seconds on a shared
 * scheduler thread, so brief idle gaps inside a sync are not reported. Any later update cancels
 * the held IDLE.
 */
package com.belritra.scandium.datastorage.database.worker;

import com.belritra.scandium.logging.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SyncTracker {
    private final StateListener listener;
    /**
     * A single daemon thread shared by every instance, so pending IDLE timers never keep the
     * process alive.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SyncTracker");
            t.setDaemon(true);
            return t;
        }
    });
    private final String name;
    private ScheduledFuture<?> pendingIdle = null;
    /**
     * Raw state last passed to setState.
     */
    private ReplicationWorker.SyncState state = ReplicationWorker.SyncState.OFFLINE;
    /**
     * State reported to the listener; it lags the raw state while an IDLE is held back.
     */
    private ReplicationWorker.SyncState syncState = ReplicationWorker.SyncState.OFFLINE;
    private int activeCount = 0;

    protected SyncTracker(StateListener listener, final String db) {
        this.listener = listener;
        this.name = db;
    }

    protected ReplicationWorker.SyncState getSyncState() {
        return syncState;
    }

    protected void setState(ReplicationWorker.SyncState state) {
        this.state = state;
        updateState();
    }

    protected void setActiveCount(int value) {
        int prev = activeCount;
        activeCount = value;

        // Only a change across zero triggers an update: 0 to 3 or 2 to 0 does, 2 to 5 does not.
        if ((activeCount == 0 && prev != 0) || (activeCount != 0 && prev == 0)) {
            updateState();
        }
    }

    private synchronized void updateState() {
        // Every update first cancels a held IDLE, so a RUNNING state or new active tasks within
        // the 4 seconds keep the reported state RUNNING.
        if (pendingIdle != null) {
            // There is a pending IDLE scheduled, cancelling it
            pendingIdle.cancel(false);
            pendingIdle = null;
        }

        ReplicationWorker.SyncState oldState = syncState;

        switch (state) {
            case STARTUP:
                Logger.error("SyncTracker", "Couchbase (" + this.name + ") switched to STARTUP");
                syncState = ReplicationWorker.SyncState.STARTUP;
                break;
            case RUNNING: {
                Logger.error("SyncTracker", "Couchbase (" + this.name + ") switched to RUNNING");
                syncState = ReplicationWorker.SyncState.RUNNING;
                break;
            }
            case IDLE: {
                // Active tasks override an idle report.
                if (activeCount > 0) {
                    Logger.error("SyncTracker", "Couchbase (" + this.name + ") switched to IDLE - staying in RUNNING");
                    syncState = ReplicationWorker.SyncState.RUNNING;
                } else {
                    // The reported state stays RUNNING during the delay, so no change is reported
                    // now.
                    if (syncState == ReplicationWorker.SyncState.RUNNING) {
                        // We would like to have stable IDLE state - so we schedule IDLE state change.
                        Logger.error("SyncTracker", "Couchbase (" + this.name + ") switched to IDLE - postponing IDLE for 4 seconds");

                        pendingIdle = scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (SyncTracker.this) {
                                    // Returns if this task was cancelled and cleared, or replaced
                                    // by a newer task whose delay has not run out, even when it
                                    // was already waiting for the lock.
                                    if (pendingIdle == null || pendingIdle.getDelay(TimeUnit.NANOSECONDS) > 0) {
                                        return;
                                    }
                                    Logger.error("SyncTracker", "Switching to IDLE as 4 seconds passed");
                                    pendingIdle = null;
                                    ReplicationWorker.SyncState oldState = syncState;
                                    syncState = ReplicationWorker.SyncState.IDLE;
                                    // The delayed change is reported from the scheduler thread
                                    // while holding the tracker's lock.
                                    listener.onStateChanged(oldState, syncState);
                                }
                            }
                        }, 4, TimeUnit.SECONDS);
                    } else {
                        // An IDLE that does not follow RUNNING is reported at once.
                        Logger.error("SyncTracker", "Couchbase (" + this.name + ") switched to IDLE - going to IDLE");
                        syncState = ReplicationWorker.SyncState.IDLE;
                    }
                }
                break;
            }
            case STOPPED: {
                Logger.error("SyncTracker", "Couchbase (" + this.name + ") switched to STOPPED");
                syncState = ReplicationWorker.SyncState.STOPPED;
                break;
            }
            case OFFLINE: {
                Logger.error("SyncTracker", "Couchbase (" + this.name + ") switched to OFFLINE");
                syncState = ReplicationWorker.SyncState.OFFLINE;
                break;
            }
        }

        // The listener runs only on a real change, while updateState still holds the tracker's
        // lock.
        if (syncState != oldState) {
            listener.onStateChanged(oldState, syncState);
        }
    }

    protected interface StateListener {
        void onStateChanged(ReplicationWorker.SyncState oldState, ReplicationWorker.SyncState newState);
    }
}
