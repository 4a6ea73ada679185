package com.belritra.scandium.datastorage.database.worker;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.couchbase.lite.replicator.ReplicationState;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.datastorage.database.worker.request.JsonDocumentRequest;
import com.belritra.scandium.datastorage.database.worker.request.JsonRequest;
import com.belritra.scandium.datastorage.database.worker.request.KeyedRequest;
import com.belritra.scandium.datastorage.database.worker.request.QueryRequest;
import com.belritra.scandium.datastorage.database.worker.request.Request2;
import com.belritra.scandium.datastorage.database.worker.request.ScopedRequest;
import com.belritra.scandium.datastorage.database.worker.request.UpdateRequest;
import com.belritra.scandium.datastorage.sync.SyncSchema;
import com.belritra.scandium.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Background thread that runs all database and replication work in order on its own looper, and
 * keeps one SyncTracker each for PULL and PUSH so listeners see state per direction.
 */
public class ReplicationWorker extends HandlerThread implements
        DatabaseSyncManager.SyncListener,
        DatabaseWorkerHandler.StateListener {

    /**
     * Simple listener for Replication events in the Database layer.
     * Errors - eg. Connection Failure
     * Sync progress updates
     */
    public interface SyncListener {
        /**
         * Notification that the database has changed "sync state", that is has/is connected/ing to a remote server.
         * @param oldState the previous state before a change
         * @param newState the new sync state
         */
        void onStateChange(SyncState oldState, SyncState newState, String direction);

        /**
         * Notification from the database that an error occurred during the synchronization operation.
         * @param ex the exception that was thrown
         */
        void onError(Throwable ex, String direction);

        /**
         * Called as the database synchronizes with a remote server.
         * @param pullCompleted number of documents transferred so far
         * @param pullTotal total number of documents that will be transferred
         * @param pushCompleted number of documents replicated to the server
         * @param pushTotal total number of documents that will be transferred
         */
        void onSync(int pullCompleted, int pullTotal, int pushCompleted, int pushTotal);
    }

    public interface DirectionStateListener {
        void onStateChange(SyncState state, String direction);
    }

    private final List<SyncListener> listeners = new ArrayList<>();
    private boolean shuttingDown = false;
    private final SyncTracker pullTracker
            = new SyncTracker(new SyncTracker.StateListener() {
        @Override
        public void onStateChanged(SyncState oldState, SyncState newState) {
            synchronized (ReplicationWorker.this){
                for (final SyncListener listener : listeners) {
                    listener.onStateChange(oldState, newState, SyncDirection.PULL.name());
                }
            }
        }
    }, SyncDirection.PULL.name());

    private final SyncTracker pushTracker
            = new SyncTracker(new SyncTracker.StateListener() {
        @Override
        public void onStateChanged(SyncState oldState, SyncState newState) {
            synchronized (ReplicationWorker.this) {
                for (final SyncListener listener : listeners) {
                    listener.onStateChange(oldState, newState, SyncDirection.PUSH.name());
                }
            }
            // keep at most one pending push-idle message; post a new one only when the push side is IDLE
            if(!shuttingDown) {
                handler.removeMessages(12, pushTracker);
                if (newState == SyncState.IDLE) {
                    handler.sendMessage(handler.obtainMessage(12, pushTracker));
                }
            }
        }
    }, SyncDirection.PUSH.name());

    public ReplicationWorker(Context context, SyncSchema schema, ErrorCallback2 callback) {
        super("DatabaseWorker");

        // Start up the worker so that we have access to the queue
        start();

        handler = new DatabaseWorkerHandler(context, getLooper(), this, callback, this);
        // initialise the handler with the schema
        handler.sendMessage(handler.obtainMessage(1, schema));
    }

    @Override
    public void onStarted() {
        pullTracker.setState(SyncState.STARTUP);
        pushTracker.setState(SyncState.STARTUP);
    }

    /**
     * Drop all pending work and stop the background worker thread once the quit message is handled
     */
    public void shutdown() {
        // Set first so tracker callbacks, enqueueOperation and restart stop posting once the queue
        // has been cleared.
        shuttingDown = true;
        // A null token drops every pending message and callback, including any push-idle message.
        handler.removeCallbacksAndMessages(null);

        // quit() runs on the worker thread only after this close message is handled, so nothing is
        // sent after it.
        handler.sendMessage(handler.obtainMessage(2, new DatabaseWorkerHandler.Closer() {
            @Override
            public void close() {
                ReplicationWorker.this.quit();
            }
        }));
    }

    public void enqueueOperation(SyncSchema change) {
        if(!shuttingDown) {
            handler.sendMessage(handler.obtainMessage(11, change));
        }
    }

    /**
     * Ask the worker to restart
     */
    public void restart() {
        if(!shuttingDown) {
            handler.sendMessage(handler.obtainMessage(7));
        }
    }

    public void enqueueOperation(Request2 request) {
        if(!shuttingDown) {
            // While either direction is STOPPED the request is failed at once with DB_NOT_STARTED
            // and never queued.
            if(pushTracker.getSyncState() == SyncState.STOPPED || pullTracker.getSyncState() == SyncState.STOPPED){
                request.getPayload()
                        .onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED, "Database is STOPPED."));
            }else
            {
                Message msg = handler.obtainMessage();

                // message code depends on the request type
                if (request instanceof ScopedRequest){
                    msg.what = 22;
                }else if (request instanceof QueryRequest) {
                    msg.what = 21;
                }else if(request instanceof JsonRequest) {
                    msg.what = 23;
                }else if(request instanceof JsonDocumentRequest) {
                    msg.what = 24;
                }else if(request instanceof KeyedRequest) {
                    msg.what = 25;
                }else if(request instanceof UpdateRequest) {
                    msg.what = 26;
                }

                msg.obj = request;
                handler.sendMessage(msg);
            }
        }
    }

    public synchronized void addListener(SyncListener listener){
        // A new listener gets the current state of both directions right away, with the old and
        // new state equal. The lock on this instance keeps tracker callbacks from iterating the
        // list while it is changed.
        listener.onStateChange(pullTracker.getSyncState(), pullTracker.getSyncState(), SyncDirection.PULL.name());
        listener.onStateChange(pushTracker.getSyncState(), pushTracker.getSyncState(), SyncDirection.PUSH.name());
        listeners.add(listener);
    }

    public synchronized void removeListener(SyncListener listener){
        listeners.remove(listener);
    }

    public synchronized void reportState(String direction, DirectionStateListener listener){
        if( direction.equals(SyncDirection.PULL.name()) ){
            listener.onStateChange(pullTracker.getSyncState(), direction);
        }else if( direction.equals(SyncDirection.PUSH.name()) ){
            listener.onStateChange(pushTracker.getSyncState(), direction);
        }else{
            // Any direction other than PULL or PUSH is reported as STOPPED.
            listener.onStateChange(SyncState.STOPPED, direction);
        }
    }

    @Override
    public void onProgress(int pullCompleted, int pullTotal, int pushCompleted, int pushTotal) {
        synchronized (this) {
            for (final SyncListener listener : listeners) {
                listener.onSync(pullCompleted, pullTotal, pushCompleted, pushTotal);
            }
        }
        // Active count is what is still to transfer: for example, a pull total of 10 with 4
        // completed gives 6.
        pullTracker.setActiveCount(pullTotal - pullCompleted);
        pushTracker.setActiveCount(pushTotal - pushCompleted);
    }
    
    @Override
    public void onStateChanged(ReplicationState oldState, ReplicationState newState, String direction) {
        // log state changes for tracing
        Logger.error("SyncTracker",
                "Original Couchbase (" + direction + ") switched to " + newState.name());

        SyncState state;

        switch(newState){
            case OFFLINE:
                state = SyncState.OFFLINE;
                break;

            case IDLE:
                state = SyncState.IDLE;
                break;

            case INITIAL:
                state = SyncState.RUNNING;
                break;

            case STOPPED:
                // A STOPPED replicator counts as STARTUP until the handler is ready. INITIAL and
                // any unlisted state count as RUNNING.
                state = handler.isReady() ? SyncState.STOPPED : SyncState.STARTUP;
                break;

            default:
                state = SyncState.RUNNING;
        }

        // A direction other than PULL or PUSH changes neither tracker.
        if( direction.equals(SyncDirection.PULL.name()) ){
            pullTracker.setState(state);
        }else if( direction.equals(SyncDirection.PUSH.name()) ){
            pushTracker.setState(state);
        }
    }

    @Override
    public void onError(Throwable throwable, String direction) {
        synchronized (this) {
            for(SyncListener listener:listeners){
                listener.onError(throwable, direction);
            }
        }

        // Every replication error triggers a restart after the listeners are told. This does
        // nothing once shutdown has begun.
        restart();
    }

    private final DatabaseWorkerHandler handler;

    public interface ErrorCallback2 extends Serializable {
        void onError4(Throwable ex);
    }

    public enum SyncDirection{
        PULL,
        PUSH
    }

    /**
     * Replication State Machine - Connection Driven
     */
    public enum SyncState{
        STARTUP,
        RUNNING,
        IDLE,
        OFFLINE,
        STOPPED
    }
}
