/*
 * Serializable base for sync modes: it stores the kind that each subclass constructor passes up
 * and requires every subclass to supply a describe string.
 */
package com.belritra.scandium.datastorage.sync;

import java.io.Serializable;

public abstract class SyncMode implements Serializable {

    protected SyncModeKind mode;

    protected SyncMode(SyncModeKind mode) {
        this.mode = mode;
    }

    public enum SyncModeKind {
        PULL_AND_PUSH,
        PULL,
        PUSH
    }

    public SyncModeKind getMode() {
        return mode;
    }

    public abstract String describe();
}
