/*
 * Runs every database operation on the looper thread given to it, dispatching each message by its
 * integer what code. Startup builds a Couchbase Lite Manager, opens "main-database", installs view
 * indexes and replication, then starts maintenance, which cycles through messages 4 and 5 until it
 * reports success; only then is sync resumed and ready set. Document requests (codes 21 to 26)
 * carry a request object whose callback gets either the result or an ErrorInfo, and each first
 * checks that the database is open. The manager, database, syncer and indexer fields are shared by
 * all handlers and are rebuilt together on restart, reset or config change.
 */
package com.belritra.scandium.datastorage.database.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.ManagerOptions;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.android.AndroidContext;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.datastorage.DbService;
import com.belritra.scandium.datastorage.database.IndexDefinition;
import com.belritra.scandium.datastorage.database.Query2;
import com.belritra.scandium.datastorage.database.worker.request.JsonDocumentRequest;
import com.belritra.scandium.datastorage.database.worker.request.JsonRequest;
import com.belritra.scandium.datastorage.database.worker.request.KeyedRequest;
import com.belritra.scandium.datastorage.database.worker.request.QueryRequest;
import com.belritra.scandium.datastorage.database.worker.request.ScopedRequest;
import com.belritra.scandium.datastorage.database.worker.request.UpdateRequest;
import com.belritra.scandium.datastorage.sync.SyncSchema;
import com.belritra.scandium.logging.DeviceInfoProvider;
import com.belritra.scandium.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages must be sent to this handler, never its methods called directly, so that all Couchbase
 * work happens in queue order on the one looper thread.
 */
public class DatabaseWorkerHandler extends Handler {

    /**
     * onStarted fires at the start of every maintenance run, so it can be called many times: after
     * each open, after each retry and after each config change.
     */
    public interface StateListener {
        void onStarted();
    }

    /**
     * Run as the last step of closeResources, after every resource has been released, when a close
     * is requested with message 2.
     */
    public interface Closer {
        void close();
    }

    private final Context appContext;
    /**
     * runMaintenance calls this without a null check, so a non-null listener must be supplied.
     */
    private final StateListener stateListener;
    /**
     * May be null; every use checks for null first.
     */
    private final ReplicationWorker.ErrorCallback2 errorListener;
    /**
     * Registered on each new DatabaseSyncManager that openDatabase creates, so it keeps receiving
     * sync events across restarts and resets.
     */
    private final DatabaseSyncManager.SyncListener workerListener;

    private Manager manager;
    private Database database;
    private SyncSchema config;
    private DatabaseSyncManager documentSyncer;
    /**
     * Time in milliseconds of the last push restart; starting at 0 makes the first periodic run
     * restart at once.
     */
    private long lastPeriodicRun = 0;
    private IndexKeeper viewIndexer;

    /**
     * Turned true only when maintenance reports SUCCESS_NO_ACTION and false on every reopen,
     * restart or purge-all; the AtomicBoolean lets isReady see the latest value from any thread.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    public boolean isReady() {
        return ready.get();
    }

    public DatabaseWorkerHandler(
            Context context, Looper looper, StateListener listener,
            ReplicationWorker.ErrorCallback2 errorListener,
            DatabaseSyncManager.SyncListener syncListener) {
        super(looper);
        this.appContext = context.getApplicationContext();
        this.stateListener = listener;
        this.errorListener = errorListener;
        this.workerListener = syncListener;
    }

    /**
     * Codes 1 start, 2 close, 3 restart, 4 fetch maintenance, 5 process maintenance, 6 resume
     * sync, 7 periodic push restart, 11 config change, 12 purge, 13 reset, 21 to 26 document
     * requests. Each obj is cast without a check, so the sender must attach the type the case
     * expects.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.startManager((SyncSchema) msg.obj);
                break;
            case 2:
                this.closeResources((Closer) msg.obj);
                break;
            // Restart with a new schema: everything is torn down before the manager is built
            // again, without running a Closer.
            case 3:
                this.closeResources(null);
                this.startManager((SyncSchema) msg.obj);
                break;
            case 4:
                this.runMaintenance();
                break;
            // This message is posted at the front of the queue by runMaintenance, so the fetched
            // requests are processed before any waiting document requests.
            case 5:
                this.processMaintenance((MaintenanceRequest[]) msg.obj);
                break;
            case 6:
                this.runSync();
                break;
            case 7:
                this.runPeriodicTask();
                break;
            case 11:
                this.changeConfig((SyncSchema) msg.obj);
                break;
            case 12:
                this.purgeDocuments((SyncTracker) msg.obj);
                break;
            case 13:
                this.resetDatabase();
                break;
            case 21:
                this.queryDocuments((QueryRequest) msg.obj);
                break;
            case 22:
                this.countDocuments((ScopedRequest) msg.obj);
                break;
            case 23:
                this.createDocument((JsonRequest) msg.obj);
                break;
            case 24:
                this.updateDocument((JsonDocumentRequest) msg.obj);
                break;
            case 25:
                this.deleteDocument((KeyedRequest) msg.obj);
                break;
            case 26:
                this.createAttachment((UpdateRequest) msg.obj);
                break;
            default:
                Logger.infoFormat("DatabaseWorkerHandler", "Unknown action: %s", String.valueOf(msg.what));
                break;
        }
    }

    /**
     * The executor pool gets max(cores, 4) threads: 2 CPUs give 4, 8 CPUs give 8. If the Manager
     * can't be built, the error is reported and no database is opened, so later document requests
     * answer DB_NOT_STARTED.
     */
    private void startManager(SyncSchema config) {
        this.config = config;
        this.enableLogging(config);
        ManagerOptions options = new ManagerOptions();
        final int cores        = DeviceInfoProvider.getNumberOfCpus();
        Logger.infoFormat("DatabaseWorkerHandler", "Executor thread pool size = %d, number of CPUs %d", Math.max(cores, 4), cores);
        options.setExecutorThreadPoolSize(Math.max(cores, 4));
        
        try {
            this.manager = new Manager(new AndroidContext(this.appContext.getApplicationContext()), options);
        } catch (IOException e) {
            e.printStackTrace();
            if (this.errorListener != null) this.errorListener.onError4(e);
            return;
        }
        this.openDatabase();
    }

    /**
     * ready is cleared first because a freshly opened database must pass maintenance again.
     * Indexes are defined and forced before replication starts, and the indexer is added as a sync
     * listener so it sees replication events. A bad replication URL is reported but maintenance
     * still runs.
     */
    private void openDatabase() {
        this.ready.set(false);
        try {
            this.database = this.manager.getDatabase("main-database");
        } catch (Exception e) {
            e.printStackTrace();
            if (this.errorListener != null) this.errorListener.onError4(e);
            return;
        }
        this.viewIndexer = new IndexKeeper(this.database);
        this.viewIndexer.updateIndexes(this.config);
        this.viewIndexer.forceUpdate();

        this.documentSyncer = new DatabaseSyncManager(this.database, this.config);
        this.documentSyncer.addListener(this.workerListener);
        this.documentSyncer.addListener(this.viewIndexer);
        try {
            this.documentSyncer.setUpReplications();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (this.errorListener != null) this.errorListener.onError4(e);
        }

        this.runMaintenance();
    }

    /**
     * fetchRequests answers through a callback. The hasMessages(2) check means nothing new is
     * queued once a close is pending. A null result schedules another fetch (message 4) in 5000
     * ms; otherwise the requests go to processMaintenance through message 5.
     */
    private void runMaintenance() {
        this.stateListener.onStarted();
        new DatabaseMaintenance(this.appContext, this.config, this.database)
            .fetchRequests(new DatabaseMaintenance.MaintenanceCallback() {
                @Override
                public void onRequests(MaintenanceRequest[] requests) {
                    if (!DatabaseWorkerHandler.this.hasMessages(2)) {
                        if (requests == null) {
                            // retry maintenance later
                            DatabaseWorkerHandler.this.sendMessageDelayed(DatabaseWorkerHandler.this.obtainMessage(4), 5000);
                        } else {
                            Message message = DatabaseWorkerHandler.this.obtainMessage(5);
                            message.obj = requests;
                            DatabaseWorkerHandler.this.sendMessageAtFrontOfQueue(message);
                        }
                    }
                }
        });
    }

    /**
     * FAILED retries the fetch after 5000 ms unless a close is pending. SUCCESS_NO_ACTION resumes
     * sync and then marks ready. SUCCESS_RECREATE_WORKER tears everything down and restarts with
     * the same config. SUCCESS_PURGE_ALL deletes and reopens the database. In the last two cases
     * ready stays false until a later maintenance pass succeeds.
     */
    private void processMaintenance(MaintenanceRequest[] requests) {
        DatabaseMaintenance m = new DatabaseMaintenance(this.appContext, this.config, this.database);
        DatabaseMaintenance.MaintenanceResult state = m.processRequests(requests);
        switch (state) {
            case FAILED:
                if (!this.hasMessages(2))
                    this.sendMessageDelayed(this.obtainMessage(4), 5000);
                break;
            case SUCCESS_NO_ACTION:
                this.runSync();
                this.ready.set(true);
                break;
            case SUCCESS_RECREATE_WORKER:
                this.closeResources(null);
                this.startManager(this.config);
                this.ready.set(false);
                break;
            case SUCCESS_PURGE_ALL:
                this.resetDatabase();
                this.ready.set(false);
                break;
        }
    }

    /**
     * documentSyncer must already exist, that is, openDatabase must have run before a message 6
     * arrives.
     */
    private void runSync() {
        this.documentSyncer.resume();
    }

    /**
     * Teardown runs in reverse order of setup: listeners are cleared before replications stop so
     * no sync callbacks arrive during shutdown, then the indexer, database and manager close. Each
     * field is nulled, so a second call releases nothing and only runs its callback.
     */
    private void closeResources(Closer callback) {
        if (this.documentSyncer != null) {
            this.documentSyncer.clearListeners();
            this.documentSyncer.stopReplications();
            this.documentSyncer = null;
        }
        if (this.viewIndexer != null) {
            this.viewIndexer.shutdown();
            this.viewIndexer = null;
        }
        if (this.database != null) {
            // the database is only closed here; it is deleted on reset
            this.database.close();
            this.database = null;
        }
        if (this.manager != null) {
            this.manager.close();
            this.manager = null;
        }
        if (callback != null) {
            callback.close();
        }
    }

    /**
     * With lastPeriodicRun at t, calls at t+60000 and t+120000 do nothing, while a call at
     * t+120001 restarts push replication and moves the mark to that time.
     */
    private void runPeriodicTask() {
        // restart push replication at most once every two minutes
        if (this.documentSyncer != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime > this.lastPeriodicRun + 120000L) {
                this.lastPeriodicRun = currentTime;

                this.documentSyncer.restartPushReplication();
            }
        }
    }

    /**
     * Does nothing when no database is open. Replication and indexing stop before the database is
     * closed and deleted, then openDatabase recreates "main-database" through the same manager and
     * builds a new syncer and indexer. A failed delete becomes a RuntimeException on the looper
     * thread.
     */
    private void resetDatabase() {
        if (this.database != null) {
            if (this.documentSyncer != null) {
                this.documentSyncer.stopReplications();
            }
            if (this.viewIndexer != null) {
                this.viewIndexer.shutdown();
            }
            this.database.close();
            try {
                this.database.delete();
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

            Logger.debugFormat("DatabaseWorkerHandler", "Database deleted");
           
            this.openDatabase();
        }
    }

    /**
     * Configs with equal digests count as unchanged and nothing happens. this.config must already
     * be set by startManager. When the syncer or indexer is missing, the new config is only stored
     * and used at the next open. Otherwise sync pauses, replications and indexes are rebuilt, and
     * maintenance runs again, which resumes sync once it succeeds.
     */
    private void changeConfig(SyncSchema newConfig) {
        if(!this.config.digest().equals(newConfig.digest())) {
            this.config = newConfig;
            if (this.documentSyncer != null && this.viewIndexer != null) {
                this.documentSyncer.pause();
                this.documentSyncer.setConfig(this.config);
                try {
                    this.documentSyncer.setUpReplications();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (this.errorListener != null) this.errorListener.onError4(e);
                }
                this.viewIndexer.updateIndexes(this.config);
                this.runMaintenance();
            }
        }
    }

    /**
     * Purges only when no pushes are pending, some types are listed and the tracker is IDLE.
     * Purging removes documents from the local store completely instead of leaving deletion
     * revisions.
     */
    private void purgeDocuments(SyncTracker state) {
        if (this.documentSyncer != null && this.database != null && !this.documentSyncer.hasPendingPushes()) {
            List<String> typesToPurge = this.documentSyncer.getDocTypesToPurgeAfterPush();
            if (!typesToPurge.isEmpty() && state.getSyncState() == ReplicationWorker.SyncState.IDLE) {
                // look up all documents of the given types, including deleted ones, through the type view
                Query query = this.database.getView(localViewName("idx_type")).createQuery();
                List<Object> keys = new ArrayList<>();
                for (String doctype : typesToPurge) {
                    // Each key is a one-element array such as ["note"], matching the compound key
                    // shape of the type view.
                    keys.add(new String[]{doctype});
                }
                query.setKeys(keys);
                query.setIncludeDeleted(true);

                try {
                    int counter = 0;
                    QueryEnumerator docs = query.run();
                    for (QueryRow row : docs) {
                        row.getDocument().purge();
                        counter++;
                    }

                    // If an exception stops the loop, the rows already purged stay purged and only
                    // the failure is logged.
                    Logger.debugFormat("DatabaseWorkerHandler", "Purged %d documents", counter);
                } catch (Exception e) {
                    Logger.infoFormat("DatabaseWorkerHandler", "Couldn't purge documents", e);
                }
            }
        }
    }

    /**
     * Returns null after the error has already gone to the callback, so callers only need to
     * return. For example, a query on type and name with no fitting index reports "Please create
     * index for: [name]".
     */
    private FullTextQuery prepareQuery(QueryRequest request) {
        final DbService.MapIndexCallback callback = request.getTypedPayload();
        Query2 q = request.getDatabase();

        final IndexDefinition index = this.viewIndexer.findIndex(request.getQuery(), q);
        if (index == null) {
            // the fields other than the type condition, which may come anywhere in the field names
            List<String> fields = new ArrayList<>(Arrays.asList(q.getFieldNames()));
            fields.remove("type");
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_QUERY_CORRUPT, "Couldn't find sufficient index for query. Please create index for: " + fields, true));
            return null;
        } else {
            String viewName = DatabaseWorkerHandler.viewNameFor(index);
            Query query = this.database.getView(viewName).createQuery();

            // Only negative limits change: -5 becomes 0 and a null limit stays unset.
            Integer limit = request.getLimit();
            // negative limits are clamped to 0
            if (limit != null && limit < 0) {
                limit = 0;
            }
            return applyQueryOptions(index, query, q, limit, request.getOffset());
        }
    }

    /**
     * Builds compound start and end keys with one slot per index field, in index order. A field
     * without a condition, or one with a full-text condition, spans every value: null as start and
     * an empty map as end, since in view collation null sorts lowest and objects highest. EQ pins
     * both ends to the value. For index [type, name] with only type EQ "note", the range is
     * ["note", null] to ["note", {}]. Any other comparison leaves both slots null.
     */
    private FullTextQuery applyQueryOptions(IndexDefinition index, Query query, Query2 q, Integer limit, Integer skip) {
        FullTextQuery ftQuery = new FullTextQuery(query);
        if (limit != null) {
            ftQuery.setLimit(limit);
        }
        // An offset of 0 or below is ignored rather than passed on.
        if (skip != null && skip > 0) {
            ftQuery.setSkip(skip);
        }

        Object[] start = new Object[index.getFields().length];
        Object[] end   = new Object[index.getFields().length];

        int idx = 0;
        for (String field : index.getFields()) {
            Query2.FieldComparison comparison = q.getComparison(field);
            if (comparison == null) {
                start[idx] = null;
                end[idx] = new HashMap<String, Object>();
            } else {
                switch (comparison.getComparison()) {
                    case FULLTEXT:
                        start[idx] = null;
                        end[idx] = new HashMap<String, Object>();
                        // Full-text matching on this key position is done by FullTextQuery, not by
                        // the key range.
                        ftQuery.addFilter(idx, (String) comparison.getValue());
                        break;
                    case EQ:
                        start[idx] = comparison.getValue();
                        end[idx] = comparison.getValue();
                        break;
                }
            }
            idx++;
        }

        query.setStartKey(start);
        query.setEndKey(end);

        return ftQuery;
    }

    /**
     * Raises Couchbase Lite log levels for its named log tags, and only when the schema enables
     * it.
     */
    private void enableLogging(SyncSchema config) { if (config.isEnabled()) {
        Manager.enableLogging("DatabaseWorkerHandler", Log.DEBUG);
        Manager.enableLogging("CBLite", Log.VERBOSE);
        Manager.enableLogging("SyncAsyncTask", Log.VERBOSE);
        Manager.enableLogging("Sync", Log.DEBUG);
        Manager.enableLogging("Query", Log.VERBOSE);
        Manager.enableLogging("View", Log.VERBOSE);
        Manager.enableLogging("Database", Log.VERBOSE);
        Manager.enableLogging("Batcher", Log.VERBOSE);
        Manager.enableLogging("BlobStore", Log.VERBOSE);
        Manager.enableLogging("ChangeTracker", Log.VERBOSE);
        Manager.enableLogging("Listener", Log.VERBOSE);
        Manager.enableLogging("MultistreamWriter", Log.VERBOSE);
        Manager.enableLogging("RemoteRequest", Log.DEBUG);
        Manager.enableLogging("Router", Log.VERBOSE);
    }}

    /**
     * For example, "idx_type" gives "localviews/idx_type"; Locale.US keeps the format independent
     * of the device locale.
     */
    static String localViewName(String suffix) {
        return String.format(Locale.US, "%s/%s", "localviews", suffix);
    }

    static String viewNameFor(IndexDefinition index) {
        return DatabaseWorkerHandler.localViewName(index.getName());
    }

    /**
     * A query that names _id is answered with a direct document lookup and must have a limit of
     * null or 1, exactly the two fields type and _id, and an EQ comparison on _id. Any other query
     * goes through an index. Success returns {"docs": list} plus a count.
     */
    private void queryDocuments(QueryRequest request) {
        final DbService.MapIndexCallback callback = request.getTypedPayload();
        if (this.database == null || !this.database.isOpen()) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED));
            return;
        }
        Query2 q = request.getDatabase();
        List<Map<String, Object>> result = new ArrayList<>();
        int count = 0;
        if (Arrays.asList(q.getFieldNames()).contains("_id")) {
            if (request.getLimit() != null && request.getLimit() != 1) {
                callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_QUERY_CORRUPT, "Limit for querying by _id must be 1", true));
                return;
            }
            if (!Arrays.asList(q.getFieldNames()).contains("type")) {
                callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_QUERY_CORRUPT, "Querying by _id requires to provide a type", true));
                return;
            }
            if (q.getFieldNames().length != 2) {
                callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_QUERY_CORRUPT, "Querying by _id and other fields with single query is not supported", true));
                return;
            }
            if (q.getComparison("_id").getComparison() != Query2.Comparison.EQ) {
                callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_QUERY_CORRUPT, "Querying by _id is only possible with $eq", true));
                return;
            }

            Document doc = this.database.getDocument(q.getComparison("_id").getValue().toString());
            // A document with no properties counts as not found, giving an empty docs list and a
            // count of 0.
            if (doc != null && doc.getProperties() != null) {
                result.add(DatabaseWorkerHandler.this.documentToMap(doc));
                count = 1;
            }
        }
        else {
            FullTextQuery query = this.prepareQuery(request);
            if (query == null) return;
            try {
                for (QueryRow row : query.getRows()) {
                    result.add(DatabaseWorkerHandler.this.documentToMap(row.getDocument()));
                }
                count = query.getResultCount();
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                // The Couchbase status picks the code: 404 maps to DB_QUERY_EXECUTION_FAILED, 500
                // or higher to DB_INTERNAL_INCONSISTENCY. The same mapping is repeated in the
                // other document handlers.
                callback.onError(new ErrorInfo(e.getCBLStatus().getCode() >= 500
                        ? ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY
                        : ErrorInfo.ErrorCode.DB_QUERY_EXECUTION_FAILED,
                        e.getMessage(), true));
                return;
            } catch (Error | Exception e) {
                callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY, e.getMessage(), true));
                return;
            }
        }

        Map<String, Object> rv = new HashMap<>();
        rv.put("docs", result);
        callback.onSuccess(rv, count);
    }

    /**
     * The database generates the document id. The reply holds the saved revision's properties,
     * including _id and _rev, plus the _attachments list.
     */
    private void createDocument(JsonRequest request) {
        final DbService.MapCallback callback = request.getTypedPayload();
        if (this.database == null || !this.database.isOpen()) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED));
            return;
        }

        Map<String, Object> propMap = new HashMap<>();
        try {
            mergeJsonProperties(propMap, request.getBody());
        } catch (JSONException e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED));
            return;
        }

        // Runs only after the JSON has converted without error, so a bad body never leaves an
        // empty document behind.
        Document document = database.createDocument();
        try {
            document.putProperties(propMap);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(e.getCBLStatus().getCode() >= 500
                    ? ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY
                    : ErrorInfo.ErrorCode.DB_QUERY_EXECUTION_FAILED,
                    e.getMessage(), true));
            return;
        } catch (Error | Exception e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY, e.getMessage(), true));
            return;
        }

        Document resDoc = document.getCurrentRevision().getDocument();
        Logger.infoFormat("DatabaseWorkerHandler", "Created document: %s", resDoc.getId());

        callback.onSuccess(this.documentToMap(resDoc));
    }

    private void updateDocument(JsonDocumentRequest request) {
        final DbService.MapCallback callback = request.getTypedPayload();
        if (this.database == null || !this.database.isOpen()) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED));
            return;
        }

        // getExistingDocument returns null for an unknown id, so updates never create documents.
        Document document = database.getExistingDocument(request.getKey());
        if(document == null) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_DOCUMENT_NOT_FOUND, null, "Object doesn't exist"));
            return;
        }

        Document currentRev = document.getCurrentRevision().getDocument();
        Map<String, Object> propMap = new HashMap<>();
        // Merging is shallow on top of the current properties: with {a:1, b:{x:1}} stored and body
        // {b:{y:2}}, the result is {a:1, b:{y:2}}. The copied _rev ties the save to the revision
        // just read.
        propMap.putAll(currentRev.getProperties());
        try {
            mergeJsonProperties(propMap, request.getDocument());
        } catch (JSONException e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_DOCUMENT_NOT_FOUND, null, "Object corrupted"));
            return;
        }

        try {
            currentRev.putProperties(propMap);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(e.getCBLStatus().getCode() >= 500
                    ? ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY
                    : ErrorInfo.ErrorCode.DB_QUERY_EXECUTION_FAILED,
                    e.getMessage(), true));
            return;
        } catch (Error | Exception e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY, e.getMessage(), true));
            return;
        }

        Document resDoc = currentRev.getCurrentRevision().getDocument();
        Logger.debugFormat("DatabaseWorkerHandler", "Updated document: %s", resDoc.getId());
        callback.onSuccess(this.documentToMap(resDoc));
    }

    private void deleteDocument(KeyedRequest request) {
        DbService.VoidCallback callback = request.getKeyedPayload();

        if (this.database == null || !this.database.isOpen()) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED));
            return;
        }

        // A missing document or one without a current revision both answer DB_DOCUMENT_NOT_FOUND.
        Document document = database.getDocument(request.getKey());
        if (document == null) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_DOCUMENT_NOT_FOUND, null, "Object doesn't exist"));
            return;
        }

        final SavedRevision currentRevision = document.getCurrentRevision();
        if (currentRevision == null) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_DOCUMENT_NOT_FOUND, null, "Object doesn't exist"));
            return;
        }
        Document doc = currentRevision.getDocument();
        try {
            // Deleting here writes a deletion revision that replication can carry, unlike the
            // purge in purgeDocuments.
            doc.delete();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(e.getCBLStatus().getCode() >= 500
                    ? ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY
                    : ErrorInfo.ErrorCode.DB_QUERY_EXECUTION_FAILED,
                    e.getMessage(), true));
            return;
        } catch (Error | Exception e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY, e.getMessage(), true));
            return;
        }

        Logger.debugFormat("DatabaseWorkerHandler", "Deleted document: %s", request.getKey());
        callback.onSuccess();
    }

    /**
     * Uses the same index lookup as a query and reports only the count, with null data.
     */
    private void countDocuments(ScopedRequest request) {
        DbService.MapIndexCallback callback = request.getTypedPayload();

        if (this.database == null || !this.database.isOpen()) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED));
            return;
        }

        FullTextQuery query = this.prepareQuery(request);
        if (query == null) return;

        try {
            int resultCount = query.getResultCount();
            callback.onSuccess(null, resultCount);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(e.getCBLStatus().getCode() >= 500
                    ? ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY
                    : ErrorInfo.ErrorCode.DB_QUERY_EXECUTION_FAILED,
                    e.getMessage(), true));
        } catch (Error | Exception e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY, e.getMessage(), true));
        }
    }

    /**
     * The request's column is used as the document id, its value as the file URL and its condition
     * as the attachment content type. On success the callback gets the document's attachment list.
     */
    private void createAttachment(UpdateRequest request) {
        DbService.QueryListCallback callback = request.getTypedPayload();

        if (this.database == null || !this.database.isOpen()) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_NOT_STARTED));
            return;
        }

        Document document = database.getExistingDocument(request.getColumn());
        if (document == null) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_DOCUMENT_NOT_FOUND, null, "Object doesn't exist"));
            return;
        }

        String fileUrl = request.getValue();
        Logger.debugFormat("DatabaseWorkerHandler", "Creating attachment from file: %s", fileUrl);
        if (!new File(fileUrl.replace("file://", "")).exists()) {
            Logger.warnFormat("DatabaseWorkerHandler", "File doesn't exist: %s", fileUrl.replace("file://", ""));
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_FILE_NOT_FOUND, null, "The file doesn't exist"));
            return;
        }

        UnsavedRevision revision = document.getCurrentRevision().createRevision();
        URL url;
        try {
            url = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_FILE_NOT_FOUND, null, "The file doesn't exist"));
            return;
        }
        revision.setAttachment(new File(url.getPath()).getName(), request.getCondition(), url);
        try {
            revision.save();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            callback.onError(new ErrorInfo(e.getCBLStatus().getCode() >= 500
                    ? ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY
                    : ErrorInfo.ErrorCode.DB_QUERY_EXECUTION_FAILED,
                    e.getMessage(), true));
            return;
        } catch (Error | Exception e) {
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.DB_INTERNAL_INCONSISTENCY, e.getMessage(), true));
            return;
        }

        callback.onSuccess(this.attachmentsOf(document));
    }

    /**
     * Copies each top-level key of the JSON into the given map, overwriting existing keys, and
     * returns that same map. Nested objects become Maps, arrays Lists and JSONObject.NULL null, so
     * Couchbase can store them.
     */
    private Map<String, Object> mergeJsonProperties(Map<String, Object> initialObj, JSONObject jsonObject) throws JSONException {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            initialObj.put(key, plainValue(jsonObject.get(key)));
        }
        return initialObj;
    }

    /**
     * Recurses through the JSON so that ["a", {"k": null}] becomes a List of "a" and a Map with k
     * mapped to Java null. Scalars pass through unchanged.
     */
    private Object plainValue(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                items.add(plainValue(((JSONArray) value).get(i)));
            }
            return items;
        }
        if (value instanceof JSONObject) {
            return mergeJsonProperties(new HashMap<String, Object>(), (JSONObject) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * The returned map is a copy, and the stored _attachments metadata is replaced by the
     * simplified list from attachmentsOf.
     */
    private Map<String, Object> documentToMap(Document document) {
        HashMap<String, Object> map = new HashMap<>(document.getProperties());
        map.put("_attachments", DatabaseWorkerHandler.this.attachmentsOf(document));
        return map;
    }

    private List<Map<String, String>> attachmentsOf(Document document) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Attachment attachment : document.getCurrentRevision().getAttachments()) {
            Map<String, String> item = new HashMap<>();
            item.put("url", String.format(Locale.US, "file://%s", attachment.getContentURL().getFile()));
            item.put("name", attachment.getName());
            item.put("type", attachment.getContentType());
            result.add(item);
        }
        return result;
    }
}
