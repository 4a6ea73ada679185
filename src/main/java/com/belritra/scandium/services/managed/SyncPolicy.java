/*
 * Pairs an action with a delay in milliseconds for ServiceManager.applyPolicy. The one-argument
 * form defaults the delay to 30 minutes (1800000 ms), which only matters for SYNC_AFTER.
 */
package com.belritra.scandium.services.managed;

public class SyncPolicy {
    public enum Action {
        STOP,
        START,
        SYNC_AFTER
    }

    private final Action action;
    private long syncIntervalMillis = 30 * 60 * 1000;

    public SyncPolicy(Action action) {
        this.action = action;
    }

    public SyncPolicy(Action action, long syncIntervalMillis) {
        this.action = action;
        this.syncIntervalMillis = syncIntervalMillis;
    }

    public Action getAction() {
        return action;
    }

    public long getSyncIntervalMillis() {
        return syncIntervalMillis;
    }
}
