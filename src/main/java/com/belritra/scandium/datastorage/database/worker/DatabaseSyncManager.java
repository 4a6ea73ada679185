/*
 * Runs two continuous Couchbase Lite replications, pull and push, against the owner/key URL with
 * basic authentication. It limits what is pushed by each document's "type" property and forwards
 * change events to SyncListeners. setUpReplications must come first: it creates the replications,
 * swaps in their HTTP client and builds per-type maps from the SyncSchema entities. The
 * "sync/push" filter consults those maps on every revision. resume and pause start and stop both
 * replications behind a shared paused flag, while stopReplications discards them so the next
 * setUpReplications builds new ones.
 */
package com.belritra.scandium.datastorage.database.worker;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.auth.BasicAuthenticator;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.replicator.ReplicationState;
import com.couchbase.lite.replicator.ReplicationStateTransition;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;
import com.belritra.scandium.datastorage.sync.PullAndPushSyncMode;
import com.belritra.scandium.datastorage.sync.PullSyncMode;
import com.belritra.scandium.datastorage.sync.PushSyncMode;
import com.belritra.scandium.datastorage.sync.SyncMode;
import com.belritra.scandium.datastorage.sync.SyncSchema;
import com.belritra.scandium.logging.Logger;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

class DatabaseSyncManager {
    private SyncSchema config;
    private final Database database;
    private Replication pullReplication;
    private Replication pushReplication;
    private final List<SyncListener> listeners = new ArrayList<>();

    /**
     * Keyed by entity label, which is compared with a document's "type" property.
     */
    private Map<String, PullAndPushSyncMode> pullAndPushDocTypes = new HashMap<>();
    private Map<String, PullSyncMode> pullDocTypes = new HashMap<>();
    private Map<String, PushSyncMode> pushDocTypes = new HashMap<>();
    /**
     * Push-only types with isKeepAfterPush() false; deletions of these types are not pushed.
     */
    private List<String> docTypesToNotPushDeletes = new ArrayList<>();
    /**
     * Push-only types with DELETE_AFTER_PUSH cleanup, exposed through getDocTypesToPurgeAfterPush.
     */
    private List<String> docTypesToPurgeAfterPush = new ArrayList<>();

    /**
     * Starts true so the first resume starts replication; read and written only under this
     * object's lock.
     */
    private boolean paused = true;

    public DatabaseSyncManager(Database database, SyncSchema config) {
        this.database = database;
        this.config = config;
    }

    /**
     * The new config takes effect only on the next setUpReplications, and only for the doc-type
     * maps. Existing replications keep the URL and authenticator they were created with.
     */
    public void setConfig(SyncSchema config) {
        this.config = config;
    }

    /**
     * Each replication is created only if it is null, so a repeat call reuses the existing ones
     * and just rebuilds the doc types. Nothing is started here; resume does that.
     */
    public void setUpReplications() throws MalformedURLException {
        URL dbUrl = new URL(config.getOwner() + "/" + config.getKey());
        BasicAuthenticator auth = new BasicAuthenticator(config.getName(), config.getTable());
        if (pullReplication == null) {
            pullReplication = database.createPullReplication(dbUrl);
            pullReplication.setAuthenticator(auth);
            pullReplication.setContinuous(true);
            pullReplication.addChangeListener(pullChangeListener);
            configureClientFactory(pullReplication);
        }
        if (pushReplication == null) {
            pushReplication = database.createPushReplication(dbUrl);
            pushReplication.setAuthenticator(auth);
            pushReplication.setContinuous(true);
            pushReplication.addChangeListener(pushChangeListener);
            configureClientFactory(pushReplication);
        }
        updateDocTypes();
    }

    /**
     * Uses reflection on the private fields "clientFactory", "sslSocketFactory" and "client". It
     * replaces the factory's OkHttp client with one from createHttpClient that keeps the factory's
     * SSL socket factory and cookie store. Any failure, such as a missing field or a failed cast,
     * is printed. The client is then left unchanged, because the set is the last step.
     */
    private void configureClientFactory(Replication replication) {
        try {
            Field httpClientFactoryField = replication.getClass().getDeclaredField("clientFactory");
            httpClientFactoryField.setAccessible(true);
            CouchbaseLiteHttpClientFactory clientFactory =
                    (CouchbaseLiteHttpClientFactory) httpClientFactoryField.get(replication);
            Field sslSocketFactoryField =
                    clientFactory.getClass().getDeclaredField("sslSocketFactory");
            sslSocketFactoryField.setAccessible(true);
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory) sslSocketFactoryField.get(clientFactory);
            Field clientField = clientFactory.getClass().getDeclaredField("client");
            clientField.setAccessible(true);
            clientField.set(clientFactory, createHttpClient(
                    sslSocketFactory, clientFactory.getCookieStore()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OkHttpClient createHttpClient(SSLSocketFactory sslSocketFactory,
                                          CookieJar cookieJar) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS);
        // A null socket factory leaves OkHttp's default in place.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory);
        }
        builder.cookieJar(cookieJar);
        return builder.build();
    }

    public void resume() {
        startReplications();
    }

    public void pause() {
        stopReplicationsInternal();
    }

    /**
     * Does nothing before setUpReplications or after stopReplications; a RuntimeException from
     * restart is printed, not rethrown.
     */
    public void restartPushReplication() {
        if (pushReplication != null) {
            try {
                pushReplication.restart();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners are removed before stop, so events raised by stopping are not forwarded. The
     * fields are then nulled, and resume starts nothing until setUpReplications creates new
     * replications.
     */
    public void stopReplications() {
        if (pullReplication != null) {
            pullReplication.removeChangeListener(pullChangeListener);
            pullReplication.stop();
            pullReplication = null;
        }
        if (pushReplication != null) {
            pushReplication.removeChangeListener(pushChangeListener);
            pushReplication.stop();
            pushReplication = null;
        }
    }

    /**
     * Returns the live list, which updateDocTypes clears and refills in place.
     */
    public List<String> getDocTypesToPurgeAfterPush() {
        return docTypesToPurgeAfterPush;
    }

    /**
     * Returns true when there is no push replication or documents wait to be pushed. Couchbase
     * Lite 1.4.1 answers null, never an empty set, when nothing is pending.
     */
    public boolean hasPendingPushes() {
        if (pushReplication != null) {
            Set<String> pendingIds = pushReplication.getPendingDocumentIDs();
            return pendingIds != null && !pendingIds.isEmpty();
        }
        return true;
    }

    ///////////////////////////////////// INTERNAL LOGIC //////////////////////////////////////////

    private void updateDocTypes() {
        // Clearing first means entities dropped from the config no longer affect the filter. A
        // label seen twice keeps the last mode in the maps.
        pullAndPushDocTypes.clear();
        pushDocTypes.clear();
        pullDocTypes.clear();
        docTypesToPurgeAfterPush.clear();
        docTypesToNotPushDeletes.clear();

        for (SyncSchema.Entity e : config.getEntities().values()) {
            SyncMode s = e.getMode();
            // Each cast depends on getMode() matching the SyncMode's class; modes outside these
            // three cases add nothing.
            switch (s.getMode()) {
                case PULL_AND_PUSH: {
                    PullAndPushSyncMode _s = (PullAndPushSyncMode) s;
                    pullAndPushDocTypes.put(e.getLabel(), _s);
                    break;
                }
                case PULL: {
                    PullSyncMode _s = (PullSyncMode) s;
                    pullDocTypes.put(e.getLabel(), _s);
                    break;
                }
                case PUSH: {
                    PushSyncMode _s = (PushSyncMode) s;
                    pushDocTypes.put(e.getLabel(), _s);
                    // Cleanup and keep-after-push are read independently, so one type can land in
                    // both lists.
                    if (_s.getCleanup() == PushSyncMode.PushCleanup.DELETE_AFTER_PUSH) {
                        docTypesToPurgeAfterPush.add(e.getLabel());
                    }
                    if (!_s.isKeepAfterPush()) {
                        docTypesToNotPushDeletes.add(e.getLabel());
                    }
                    break;
                }
            }
        }

        Logger.infoFormat("DatabaseSyncManager",
                "PULL AND PUSH %s", String.valueOf(pullAndPushDocTypes.keySet()));
        Logger.infoFormat("DatabaseSyncManager",
                "PULL %s", String.valueOf(pullDocTypes.keySet()));
        Logger.infoFormat("DatabaseSyncManager",
                "PUSH %s", String.valueOf(pushDocTypes.keySet()));
        Logger.infoFormat("DatabaseSyncManager",
                "docTypesToPurgeAfterPush %s", String.valueOf(docTypesToPurgeAfterPush));
        Logger.infoFormat("DatabaseSyncManager",
                "docTypesToNotPushDeletes %s", String.valueOf(docTypesToNotPushDeletes));

        // PUSH FILTER
        // Always set, as documents without a type or of a type the config doesn't push may be in
        // the database. The filter is registered once per database. It reads the maps at call
        // time, so later updateDocTypes calls change its behaviour without re-registering.
        if (database.getFilter("sync/push") == null) {
            database.setFilter("sync/push", new ReplicationFilter() {
                @Override
                public boolean filter(SavedRevision revision, Map<String, Object> params) {
                    return shouldPushRevision(revision);
                }
            });
        }
        // Dereferences pushReplication and pullReplication, so this must run after both are
        // created.
        pushReplication.setFilter("sync/push");

        // No local filter named "sync/pull" is registered here; for a pull replication the name
        // refers to a filter on the remote side.
        pullReplication.setFilter("sync/pull");
    }

    /**
     * These gate startReplications: pull starts only when some type is pulled, and push only when
     * some type is pushed.
     */
    private boolean hasPullDocTypes() {
        return !pullAndPushDocTypes.isEmpty() || !pullDocTypes.isEmpty();
    }

    private boolean hasPushDocTypes() {
        return !pullAndPushDocTypes.isEmpty() || !pushDocTypes.isEmpty();
    }

    /**
     * A live revision is pushed when its "type" is in the pull-and-push or push map, so untyped
     * and pull-only documents stay local. A deletion has no body to read, so its type comes from
     * history.
     */
    private boolean shouldPushRevision(SavedRevision revision) {
        boolean shouldPush = false;
        if (revision.isGone()) {
            try {
                List<SavedRevision> revs = revision.getRevisionHistory();
                // Starts one before the last entry and walks back to the nearest ancestor that has
                // a type. For example, history [{type:"note"}, {type:"note"}, deleted] starts at
                // index 1 and finds "note". A one-entry history finds no type and is not pushed.
                int processRev = revs.size()-2;
                String type = null;
                while (type == null && processRev >= 0) {
                    SavedRevision _rev = revs.get(processRev);
                    try {
                        type = (String) _rev.getProperties().get("type");
                        processRev--;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                if (type != null) {
                    // Deletions use the same type rule, except that types in
                    // docTypesToNotPushDeletes are held back.
                    shouldPush = (pullAndPushDocTypes.containsKey(type) ||
                            pushDocTypes.containsKey(type)) &&
                            !docTypesToNotPushDeletes.contains(type);
                }
            } catch (CouchbaseLiteException e) {
                Logger.errorWithThrowable("DatabaseSyncManager",
                        "Exception when processing deletion in push filter", e);
                return false;
            }
        } else {
            String type = (String) revision.getProperties().get("type");
            if (type != null) {
                shouldPush = pullAndPushDocTypes.containsKey(type) ||
                        pushDocTypes.containsKey(type);
            }
        }
        return shouldPush;
    }

    /**
     * Shares the lock with startReplications, so pause and resume from different threads don't
     * interleave; the paused flag makes a repeated call a no-op.
     */
    private synchronized void stopReplicationsInternal() {
        if (!paused) {
            Logger.info("DatabaseSyncManager", "Pausing replication");
            if (pullReplication != null) {
                pullReplication.stop();
            }
            if (pushReplication != null) {
                pushReplication.stop();
            }
            paused = true;
        }
    }

    private synchronized void startReplications() {
        if (paused) {
            Logger.info("DatabaseSyncManager", "Starting replication");
            // A direction with no types is not started, yet paused still becomes false. For
            // example, a config with only PULL entities starts pull alone.
            if (pullReplication != null && hasPullDocTypes()) {
                pullReplication.start();
            }
            if (pushReplication != null && hasPushDocTypes()) {
                pushReplication.start();
            }
            paused = false;
        }
    }

    private final Replication.ChangeListener pullChangeListener = new Replication.ChangeListener() {
        @Override
        public void changed(Replication.ChangeEvent changeEvent) {
            // The field is null after stopReplications, so late events from a discarded
            // replication are dropped.
            if (pullReplication != null) {
                notifyListeners(changeEvent, pullReplication);
            }
        }
    };

    private final Replication.ChangeListener pushChangeListener = new Replication.ChangeListener() {
        @Override
        public void changed(Replication.ChangeEvent changeEvent) {
            if (pushReplication != null) {
                notifyListeners(changeEvent, pushReplication);
            }
        }
    };

    /**
     * Callbacks run on the thread that delivers the replication's change event; type is "PULL" or
     * "PUSH".
     */
    public interface SyncListener {

        void onProgress(int pullCompleted, int pullAvailable, int pushCompleted, int pushAvailable);

        void onStateChanged(ReplicationState source, ReplicationState destination, String type);

        void onError(Throwable error, String type);

    }

    /**
     * Every listener gets progress for both directions on each event while both replications
     * exist. A state change and an error
     * are only reported when the event carries them, tagged "PULL" or "PUSH".
     */
    private void notifyListeners(Replication.ChangeEvent event, Replication replication) {
        ReplicationStateTransition stateTransition = event.getTransition();
        // Each field is read once, so a concurrent stopReplications can't null it between the
        // check and the calls below.
        Replication pull = pullReplication;
        Replication push = pushReplication;
        // Callbacks run while holding the listener lock, so addListener or clearListeners on
        // another thread waits until dispatch ends.
        synchronized (listeners) {
            for (SyncListener l : listeners) {
                if (stateTransition != null) {
                    l.onStateChanged(stateTransition.getSource(),
                            stateTransition.getDestination(),
                            replication.isPull() ? "PULL" : "PUSH");
                }
                if (pull != null && push != null) {
                    l.onProgress(pull.getCompletedChangesCount(),
                                    pull.getChangesCount(),
                                    push.getCompletedChangesCount(),
                                    push.getChangesCount());
                }
                if (event.getError() != null) {
                    l.onError(event.getError(), replication.isPull() ? "PULL" : "PUSH");
                }
            }
        }
    }

    public void addListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Leaves the replication change listeners attached; events still arrive but reach no one.
     */
    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
