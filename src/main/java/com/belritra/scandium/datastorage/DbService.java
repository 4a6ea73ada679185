/*
 * Turns query, save, update and clear calls into request objects for the replication worker behind
 * a bound DataStorageService. Until a binder with a live worker exists, requests and sync
 * listeners wait in pending lists that are rechecked every 200 ms on the main looper, and jobs
 * that have waited more than 2 s fail with DB_NOT_STARTED. connect binds the service,
 * onServiceConnected stores the binder and flushes the queues, and disconnect detaches listeners
 * and unbinds. Public methods synchronize on the instance, which also guards the pending lists and
 * the binder.
 */
package com.belritra.scandium.datastorage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belritra.error.ErrorInfo;
import com.belritra.error.ErrorInfo.ErrorCode;
import com.belritra.scandium.datastorage.database.Query2;
import com.belritra.scandium.datastorage.database.worker.ReplicationWorker;
import com.belritra.scandium.datastorage.database.worker.request.JsonDocumentRequest;
import com.belritra.scandium.datastorage.database.worker.request.JsonRequest;
import com.belritra.scandium.datastorage.database.worker.request.KeyedRequest;
import com.belritra.scandium.datastorage.database.worker.request.QueryRequest;
import com.belritra.scandium.datastorage.database.worker.request.Request2;
import com.belritra.scandium.datastorage.database.worker.request.ScopedRequest;
import com.belritra.scandium.datastorage.database.worker.request.UpdateRequest;
import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DbService {
    private final Context context;
    /**
     * pendingListeners wait for a worker; attachedListeners have been handed to one and are
     * detached from it on unbind.
     */
    private final List<ReplicationWorker.SyncListener> pendingListeners;
    private final List<Request2> pendingJobs;
    private final List<ReplicationWorker.SyncListener> attachedListeners;

    private ServiceConnection serviceConnection = null;
    private DataStorageBinder binder = null;
    /**
     * Bound to the main looper, so the delayed rechecks run on the main thread whatever thread
     * queued the work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ErrorCallback {
        void onError(ErrorInfo error);
    }

    public interface VoidCallback extends ErrorCallback {
        void onSuccess();
    }

    public interface MapIndexCallback extends ErrorCallback {
        void onSuccess(Map<String, Object> map, int index);
    }

    public interface MapCallback extends ErrorCallback {
        void onSuccess(Map<String, Object> map);
    }

    public interface QueryListCallback extends ErrorCallback {
        void onSuccess(List<Map<String, String>> formMaps);
    }

    public DbService(Context context) {
        // The application context outlives any activity that creates this object, and the service
        // binding is made on it.
        this.context = context.getApplicationContext();
        pendingJobs = new ArrayList<>();
        pendingListeners = new ArrayList<>();
        attachedListeners = new ArrayList<>();
    }

    /**
     * Payload JSON that cannot be parsed is reported through the callback at once and nothing is
     * queued; a null or empty type leaves the query without a type filter.
     */
    public synchronized void queryPaged(String type, JSONObject payload, Integer pageSize, Integer pageIndex, final MapIndexCallback callback) {
        Query2 query;

        try {
            query = new Query2(payload);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(ErrorCode.DB_QUERY_CORRUPT));

            return;
        }

        if (type != null && !type.isEmpty()) {
            query.whereEquals("type", type);
        }

        enqueue(new QueryRequest(type, query, pageSize, pageIndex, callback));
    }

    /**
     * Same parsing and type filter as queryPaged, but sends an unpaged ScopedRequest.
     */
    public synchronized void query(String type, JSONObject payload, final MapIndexCallback callback) {
        Query2 query;

        try {
            query = new Query2(payload);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(ErrorCode.DB_QUERY_CORRUPT));

            return;
        }

        if (type != null && !type.isEmpty()) {
            query.whereEquals("type", type);
        }

        enqueue(new ScopedRequest(type, query, callback));
    }

    /**
     * The type is passed on without any check.
     */
    public synchronized void clearType(String type, final VoidCallback callback) {
        enqueue(new KeyedRequest(type, callback));
    }

    /**
     * Rejects a missing type before anything is queued; otherwise writes "type" into the caller's
     * JSONObject, replacing any value already there.
     */
    public synchronized void save(String type, JSONObject payload, final MapCallback callback) {
        if (type == null || type.isEmpty()) {
            callback.onError(new ErrorInfo(ErrorCode.DB_SAVE_FAILED_MISMATCH));
        } else {
            try {
                payload.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new ErrorInfo(ErrorCode.DB_SAVE_FAILED));

                return;
            }

            enqueue(new JsonRequest(payload, callback));
        }
    }

    /**
     * Same type rules as save; the document id is passed on unchecked.
     */
    public synchronized void update(String type, String documentID, JSONObject payload, final MapCallback callback) {
        if (type == null || type.isEmpty()) {
            callback.onError(new ErrorInfo(ErrorCode.DB_SAVE_FAILED_MISMATCH));
        } else {
            try {
                payload.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new ErrorInfo(ErrorCode.DB_SAVE_FAILED));

                return;
            }

            enqueue(new JsonDocumentRequest(documentID, payload, callback));
        }
    }

    public synchronized void queryRaw(
        final String schema,
        final String primaryKey,
        final String key,
        final String value,
        final QueryListCallback callback
    ) {
        // The four strings go into the request unchanged.
        enqueue(new UpdateRequest(schema, primaryKey, key, value, callback));
    }

    /**
     * Attaches at once when a worker is reachable; otherwise the listener waits for
     * checkQueuedJobs.
     */
    public synchronized void addListener(ReplicationWorker.SyncListener listener) {
        if (binder == null || binder.getWorker() == null) {
            pendingListeners.add(listener);
        } else {
            binder.getWorker().addListener(listener);

            attachedListeners.add(listener);
        }
    }

    /**
     * Cleared from both lists and, when bound, from the worker, so it stays detached whatever
     * state it was in.
     */
    public synchronized void removeListener(ReplicationWorker.SyncListener listener) {
        pendingListeners.remove(listener);

        attachedListeners.remove(listener);

        if (binder != null && binder.getWorker() != null) {
            binder.getWorker().removeListener(listener);
        }
    }

    /**
     * While unbound the callback gets STOPPED at once on the calling thread.
     */
    public synchronized void observeState(String directionRaw, ReplicationWorker.DirectionStateListener callback) {
        if (binder == null || binder.getWorker() == null) {
            callback.onStateChange(ReplicationWorker.SyncState.STOPPED, directionRaw);
        } else {
            binder.getWorker().reportState(directionRaw, callback);
        }
    }

    /**
     * When bound, queued jobs are flushed before the new one is handed over, so requests reach the
     * worker in the order they were made.
     */
    private void enqueue(Request2 operation) {
        if (binder == null || binder.getWorker() == null) {
            pendingJobs.add(operation);
            checkQueuedJobs();
        } else {
            checkQueuedJobs();

            binder.getWorker().enqueueOperation(operation);
        }
    }

    // Hands queued jobs and listeners to the worker once bound; jobs older than 2 s fail while unbound
    private void checkQueuedJobs() {
        // With a worker present each addListener call takes the attach branch, which does not
        // touch pendingListeners, so iterating it here is safe.
        if (pendingListeners.size() > 0 && binder != null && binder.getWorker() != null) {
            for (ReplicationWorker.SyncListener listener : pendingListeners) {
                addListener(listener);
            }

            pendingListeners.clear();
        }

        if (pendingJobs.size() > 0) {
            // Iterates over a copy because jobs are removed from pendingJobs inside the loop.
            List<Request2> jobs = new ArrayList<>(pendingJobs);
            if (binder == null || binder.getWorker() == null) {
                Logger.info("DbService", "Queued job timed out");

                long now = System.currentTimeMillis();
                for (Request2 job : jobs) {
                    // A job created at time t is kept at a check at t+1800 and failed at t+2200,
                    // so it fails at the first 200 ms recheck after 2000 ms.
                    if (now - job.getCreatedAt() > 2000) {
                        job.getPayload().onError(new ErrorInfo(
                            ErrorCode.DB_NOT_STARTED,
                            "The service did not start."
                        ));
                        pendingJobs.remove(job);
                    }
                }
            } else {
                Logger.info("DbService", "Queued job added");

                for (Request2 job : jobs) {
                    binder.getWorker().enqueueOperation(job);
                    pendingJobs.remove(job);
                }
            }
        }

        if (pendingJobs.size() > 0 || pendingListeners.size() > 0) {
            Logger.info("DbService", "Delaying checkQueuedJobsAndListeners by 200 ms");

            // Drops any earlier scheduled recheck so only one is ever pending.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper, so the lock is taken again before touching the
                    // shared lists.
                    synchronized (DbService.this) {
                        checkQueuedJobs();
                    }
                }
            }, 200);
        }
    }

    private synchronized void bindService() {
        // Binds at most once per connection; BIND_AUTO_CREATE starts the service if it is not
        // running.
        if (serviceConnection == null) {
            Intent intent = new Intent(context, DataStorageService.class);

            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    synchronized (DbService.this) {
                        Logger.info("DbService", "Connected to service");
                        DbService.this.binder = (DataStorageBinder) service;

                        // Flushes the listeners and jobs that built up while unbound.
                        checkQueuedJobs();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    synchronized (DbService.this) {
                        Logger.info("DbService", "Disconnected from service");
                        // With no binder, later calls queue again and start the 2 s timeout clock.
                        DbService.this.binder = null;
                    }
                }
            };

            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void unbindService() {
        if (serviceConnection != null) {
            // Listeners are detached from the worker before unbinding, while the binder is still
            // held.
            if (binder != null && binder.getWorker() != null) {
                ReplicationWorker worker = this.binder.getWorker();
                if (worker != null) {
                    for (ReplicationWorker.SyncListener listener : attachedListeners) {
                        worker.removeListener(listener);
                    }
                }
            }

            context.unbindService(serviceConnection);
            this.binder = null;
            this.serviceConnection = null;
        }
    }

    /**
     * Must be called before queued work can run; otherwise every job fails after about 2 s.
     */
    public void connect() {
        bindService();
    }

    public void disconnect() {
        unbindService();
    }
}
