package com.belritra.scandium.net.deferred;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belritra.error.ErrorInfo;
import com.belritra.logging.LogWriter;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.net.Request;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.deferred.events.WorkerEvent;
import com.belritra.scandium.net.deferred.events.WorkerEventListener;
import com.belritra.scandium.net.deferred.jobs.BaseJob;
import com.belritra.scandium.net.deferred.jobs.CancelJob;
import com.belritra.scandium.net.deferred.jobs.FindJob;
import com.belritra.scandium.net.deferred.jobs.ForgetJob;
import com.belritra.scandium.net.deferred.jobs.RequestJob;
import com.belritra.scandium.net.deferred.jobs.RetryJob;

import java.util.List;
import java.util.Map;
import java.util.UUID;


/**
 * The DeferredClient class is a specialized client. It turns requests and queries into jobs
 * and hands them to a deferred worker.
 * <p/>
 * While started, this class keeps a binding to the deferred worker service.
 *
 * @param <G> The concrete request class that is handled by this client
 */
public abstract class DeferredClient<G extends Request> {

    /**
     * Application context, so the binding does not hold on to an Activity.
     */
    private final Context appContext;
    private ServiceConnection serviceConnection = null;
    private DeferredServiceBinder deferredServiceBinder = null;
    private DeferredWorker worker = null;

    private final LogWriter log;

    /**
     * Creates the deferred client for the specified context
     *
     * @param context The context where the client will be running
     */
    protected DeferredClient(final Context context, final LogWriter _log) {
        super();

        appContext = context.getApplicationContext();

        log = _log;

    }

    /**
     * Will handle the creation of a job out of the request to enqueue it to the deferred worker
     * service.
     *
     * @param request  The request to make
     * @param callback The callback to be used when the job is finished (or a connection occurs)
     */
    public synchronized void request(G request, final RequestCallback callback) {

        // Each call gets a fresh random id, so submitting the same request twice makes two
        // separate jobs.
        DeferredRequest deferredRequest = new DeferredRequest(UUID.randomUUID().toString(), request);

        RequestJob job = new RequestJob(deferredRequest, callback);
        enqueueJob(job);

    }

    /**
     * Will handle the creation of a job out of the request to enqueue it to the deferred worker service
     * and find jobs matching the specified query
     *
     * @param query A json representing the query to find a request
     * @param limit A limit for the query
     * @param skip  A skip for the query
     */
    public synchronized void find(String query, Integer limit, Integer skip, List<Map<String, String>> sortQuery, QueryCallback callback) {

        try {
            // An unparseable query is reported through the callback, not thrown, and no job is
            // queued.
            Query providedQuery = Query.createQueryFromJson(query);
            FindJob job = new FindJob(providedQuery, limit, skip, sortQuery, callback);
            enqueueJob(job);
        } catch (Query.InvalidQueryException e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DEFERRED_QUERY_INVALID, e.getMessage(), true));
        }

    }

    /**
     * Will handle the creation of a job out of the request to enqueue it to the deferred worker service
     * and cancel jobs matching the specified query
     *
     * @param query A json representing the query to find to cancel requests
     */
    public synchronized void cancel(String query, QueryCallback callback) {

        try {
            Query providedQuery = Query.createQueryFromJson(query);
            CancelJob job = new CancelJob(providedQuery, callback);
            enqueueJob(job);
        } catch (Query.InvalidQueryException e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DEFERRED_QUERY_INVALID, e.getMessage(), true));
        }

    }

    /**
     * Will handle the creation of a job out of the request to enqueue it to the deferred worker service
     * and retry jobs matching the specified query
     *
     * @param query A json representing the query to find to retry requests
     */
    public synchronized void retry(String query, QueryCallback callback) {

        try {
            Query providedQuery = Query.createQueryFromJson(query);
            RetryJob job = new RetryJob(providedQuery, callback);
            enqueueJob(job);
        } catch (Query.InvalidQueryException e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DEFERRED_QUERY_INVALID, e.getMessage(), true));
        }

    }

    /**
     * Will handle the creation of a job out of the request to enqueue it to the deferred worker service
     * and forget jobs matching the specified query
     *
     * @param query A json representing the query to find to forget requests
     */
    public synchronized void forget(String query, OperationCallback callback) {

        try {
            Query providedQuery = Query.createQueryFromJson(query);
            ForgetJob job = new ForgetJob(providedQuery, callback);
            enqueueJob(job);
        } catch (Query.InvalidQueryException e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DEFERRED_QUERY_INVALID, e.getMessage(), true));
        }

    }

    /**
     * Adds an event listener for the specified event
     */
    public synchronized void addEventListener(final WorkerEvent event, final WorkerEventListener listener) {

        // Listeners added before onStart or after onDestroy are dropped without notice.
        if (worker != null) {

            worker.addEventListener(event, listener);
        }

    }

    /**
     * Removes eventListener for the specified event
     */
    public synchronized void removeEventListener(final WorkerEvent event, final WorkerEventListener listener) {

        if (worker != null) {

            worker.removeEventListener(event, listener);
        }

    }

    /**
     * Returns the worker state
     */
    public synchronized DeferredWorker.WorkerState getWorkerState() {

        // OFFLINE while no worker exists, that is, before onStart or after onDestroy.
        return worker != null ? worker.getWorkerState() : DeferredWorker.WorkerState.OFFLINE;

    }

    private void enqueueJob(BaseJob job) {

        // Copied to a local so the null check and addJob use the same worker, even if the
        // unsynchronized onDestroy clears the field meanwhile.
        final DeferredWorker _worker = worker;

        if (_worker != null) {

            // Only request and find jobs are logged; cancel, retry and forget jobs are added
            // silently.
            if (job instanceof RequestJob) {

                log.pushLog("LOG", "Adding job for request " + ((RequestJob) job).getRequest().getId());
            } else if (job instanceof FindJob) {

                log.pushLog("LOG", "Adding job for find request");
            }

            _worker.addJob(job);

        } else {

            if (job instanceof RequestJob) {

                log.pushLog("LOG", "Failed adding job for request " + ((RequestJob) job).getRequest().getId());
            } else if (job instanceof FindJob) {

                log.pushLog("LOG", "Failed adding job for find request");
            }

            // Without a worker the job is never queued, and its callback fails at once with
            // DEFERRED_NOT_STARTED.
            job.getCallback().onError(new ErrorInfo(ErrorInfo.ErrorCode.DEFERRED_NOT_STARTED));

        }

    }

    private synchronized void bindWorkerService() {

        // The connection field doubles as the bound flag, so repeated onStart calls bind only
        // once.
        if (serviceConnection == null) {

            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                    // Service callbacks come on the main thread. Locking the client orders them
                    // with the synchronized public methods.
                    synchronized (DeferredClient.this) {

                        Logger.info(DeferredClient.this.getClass().getSimpleName(), "Connected to service");
                        deferredServiceBinder = (DeferredServiceBinder) service;

                    }

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                    synchronized (DeferredClient.this) {

                        Logger.info(DeferredClient.this.getClass().getSimpleName(), "Disconnected from service");
                        deferredServiceBinder = null;

                    }

                }
            };

            // BIND_AUTO_CREATE starts the service if needed and keeps it alive while bound.
            appContext.bindService(createServiceIntent(appContext), serviceConnection, Context.BIND_AUTO_CREATE);

        }

    }

    private synchronized void unbindWorkerService() {

        if (serviceConnection != null) {

            // Remove any bound listeners.
            if (deferredServiceBinder != null) {

                // Listeners are cleared only while the binder is set. After a disconnect from the
                // service they stay on the worker.
                final DeferredWorker _worker = worker;

                if (_worker != null) {

                    _worker.clearEventListeners();
                }
            }

            // Fields are reset after unbinding, so a later onStart binds again.
            appContext.unbindService(serviceConnection);
            serviceConnection = null;
            deferredServiceBinder = null;

        }

    }

    /**
     * Creates the intent used to bind to the worker service.
     *
     * @return Returns an {@link Intent} with the class to call
     */
    protected abstract Intent createServiceIntent(Context context);

    /**
     * Called from onStart only while no worker exists, with the application context.
     */
    protected abstract DeferredWorker createWorker(Context context, final LogWriter log);

    protected abstract void disposeWorker(DeferredWorker worker);

    /**
     * Method to be called when the application has started or resumed through the lifecycle callbacks.
     * <p/>
     * Will bind to the worker service and create the worker if needed.
     */
    public void onStart() {

        // Binds first. The worker is created once and kept across stop and start, since onStop
        // leaves it in place.
        bindWorkerService();

        if (worker == null) {

            // The concrete implementation should decide how he wants to create his worker
            worker = createWorker(appContext, log);

        }

    }

    /**
     * Method to be called when the application has paused or stopped through the lifecycle callbacks.
     * <p/>
     * Will unbind from the worker service.
     */
    public void onStop() {

        // Only unbinds; the worker and its queued jobs remain until onDestroy.
        unbindWorkerService();

    }

    /**
     * Method to be called when the client is destroyed.
     * <p/>
     * Will dispose of the worker.
     */
    public void onDestroy() {

        // Afterwards new jobs fail with DEFERRED_NOT_STARTED until onStart creates a new worker.
        if (worker != null) {

            // The concrete implementation should decide how he wants to dispose of his worker
            disposeWorker(worker);
            worker = null;

        }

    }

}
