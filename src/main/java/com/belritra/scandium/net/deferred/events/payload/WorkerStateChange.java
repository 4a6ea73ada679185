/*
 * Event payload that describes a worker moving from one WorkerState to another; Gson serializes
 * both states under the keys "oldState" and "newState".
 */
package com.belritra.scandium.net.deferred.events.payload;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.deferred.DeferredWorker;

public class WorkerStateChange extends WorkerEventChange {
    @SerializedName("oldState")
    private final DeferredWorker.WorkerState oldState;
    @SerializedName("newState")
    private final DeferredWorker.WorkerState newState;

    /**
     * Neither state is checked here, so a null state is kept and toString prints it as null.
     */
    public WorkerStateChange(final DeferredWorker.WorkerState oldState,
                             final DeferredWorker.WorkerState newState) {
        this.oldState = oldState;
        this.newState = newState;
    }

    public DeferredWorker.WorkerState getOldState() {
        return oldState;
    }

    public DeferredWorker.WorkerState getNewState() {
        return newState;
    }

    @Override
    public String toString() {
        // The output ends with the superclass's toString, placed after the closing brace.
        return "WorkerStateChange{" +
                "oldState=" + oldState +
                ", newState=" + newState +
                "} " + super.toString();
    }
}
