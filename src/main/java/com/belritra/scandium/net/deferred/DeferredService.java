package com.belritra.scandium.net.deferred;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.net.deferred.events.WorkerEvent;
import com.belritra.scandium.net.deferred.events.WorkerEventListener;
import com.belritra.scandium.net.deferred.events.payload.WorkerEventChange;
import com.belritra.scandium.net.deferred.events.payload.WorkerStateChange;
import com.belritra.scandium.services.managed.ManagedService;

/**
 * Base deferred service, abstract class in order for sub classes to implement a creation of the other elements.
 */
public abstract class DeferredService extends ManagedService implements WorkerEventListener {

    private DeferredWorker worker = null;

    @Override
    protected void onServiceStarted(Bundle bundle, boolean wasRestarted) {

        // The service passes itself as the LogWriter for the worker.
        worker = createWorker(getApplicationContext(), this);
        // Follows worker state changes so the managed service's busy flag matches the worker.
        worker.addEventListener(WorkerEvent.WORKER_STATE_CHANGE, this);

    }

    @Override
    protected void onServiceCommand(Bundle bundle, boolean wasUpdated) {


    }

    @Override
    protected IBinder createBinder(Intent intent) {
        // The binder reads the worker on each call, so it sees a worker created or disposed after
        // binding.
        return new DeferredServiceBinder(this);
    }


    public DeferredWorker getWorker() {
        return worker;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (worker != null) {

            disposeWorker(worker);

            worker = null;

        }
    }

    protected abstract DeferredWorker createWorker(Context context, LogWriter log);

    protected abstract void disposeWorker(DeferredWorker worker);


    /**
     * Listener for worker events.
     */
    @Override
    public void onEvent(WorkerEventChange event) {

        // Events other than state changes are ignored.
        if (event instanceof WorkerStateChange) {
            // Updates the busy state whenever the state of the worker has changed
            if (((WorkerStateChange) event).getNewState() == DeferredWorker.WorkerState.WORKING) {

                updateBusyState(true);

            } else {

                if (worker != null) {

                    // Schedule the restart for the next queued request
                    setPreferredTimeOfRestart(worker.getStartOfNextQueuedRequest());
                }

                updateBusyState(false);

            }

        }
    }
}
