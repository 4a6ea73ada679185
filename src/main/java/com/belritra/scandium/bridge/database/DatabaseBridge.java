/*
 * Exposes a DbService to web code through JavascriptInterface calls that answer asynchronously
 * through the host by callback id. find, count, insert and update first parse a JSON string
 * argument and answer a malformed one at once with a fixed message. Otherwise, each of the six
 * data calls hands the store a listener that sends the result or ErrorInfo back; store errors also
 * go to reportError. Sync listeners are kept in a map so onSyncEvent and offSyncEvent can pair up.
 * The store connects in onStart and disconnects in onStop.
 */
package com.belritra.scandium.bridge.database;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.query.PagingParams;
import com.belritra.scandium.datastorage.DbService;
import com.belritra.scandium.datastorage.database.worker.ReplicationWorker;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class DatabaseBridge extends BaseBridge implements Lifecycle {

    public final static String API_NAME_V2 = "Native_DB";

    private final DbService store;
    /**
     * Listeners registered by onSyncEvent, keyed by syncId or, when that is null, by stateId. The
     * map lets re-registration and offSyncEvent remove the same listener object from the store.
     * HashMap accepts a null key when both ids are null.
     */
    private final Map<String, ReplicationWorker.SyncListener> syncListeners;

    public DatabaseBridge(Context ctx, BridgeHost host) {
        super(host);

        this.store = createStore(ctx);
        this.syncListeners = new HashMap<>();
    }

    /**
     * Called from the constructor before syncListeners is assigned, so an override must not rely
     * on that map.
     */
    protected DbService createStore(Context ctx) {
        return new DbService(ctx);
    }


    /**
     * The query is parsed as a JSONObject and the paging as PagingParams via Gson; the store is
     * asked for one page by limit and skip. On success the result map is sent and the count is
     * dropped.
     */
    @JavascriptInterface
    public void find(String type, String query, String paging, final String successId, final String errorId) {
        JSONObject queryObject;
        try {
            queryObject = new JSONObject(query);
        } catch (JSONException e) {
            e.printStackTrace();
            this.sendCallback(new JsonArgument(errorId, "Query is corrupted"));
            return;
        }
        PagingParams pagingParams = this.fromJson2(paging, PagingParams.class);
        this.store.queryPaged(type, queryObject, pagingParams.getLimit(), pagingParams.getSkip(), new DbService.MapIndexCallback() {
            @Override
            public void onSuccess(Map<String, Object> object, int count) {
                DatabaseBridge.this.sendCallback(new JsonArgument(successId, object));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DatabaseBridge.this.sendCallback(new JsonArgument(errorId, errorInfo));
                DatabaseBridge.this.reportError("find", errorInfo);
            }
        });
    }

    /**
     * Parses the query like find but with no paging, runs the store's query, and sends back only
     * the count argument, ignoring the map.
     */
    @JavascriptInterface
    public void count(String type, String query, final String successId, final String errorId) {
        JSONObject queryObject;
        try {
            queryObject = new JSONObject(query);
        } catch (JSONException e) {
            e.printStackTrace();
            this.sendCallback(new JsonArgument(errorId, "Query is corrupted"));
            return;
        }
        this.store.query(type, queryObject, new DbService.MapIndexCallback() {
            @Override
            public void onSuccess(Map<String, Object> object, int count) {
                DatabaseBridge.this.sendCallback(new JsonArgument(successId, count));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DatabaseBridge.this.sendCallback(new JsonArgument(errorId, errorInfo));
                DatabaseBridge.this.reportError("count", errorInfo);
            }
        });
    }

    /**
     * On success, a JsonArgument holding only the success id is sent, with no payload.
     */
    @JavascriptInterface
    public void deleteById(String type, final String successId, final String errorId) {
        // The first argument is the document id. clearType queues a KeyedRequest, which deletes
        // that one document.
        this.store.clearType(type, new DbService.VoidCallback() {
            @Override
            public void onSuccess() {
                DatabaseBridge.this.sendCallback(new JsonArgument(successId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DatabaseBridge.this.sendCallback(new JsonArgument(errorId, errorInfo));
                DatabaseBridge.this.reportError("deleteById", errorInfo);
            }
        });
    }

    /**
     * Parses the object into a JSONObject and saves it under type; on success, the map the store
     * hands its callback is sent back rather than the parsed input.
     */
    @JavascriptInterface
    public void insert(String type, String object, final String successId, final String errorId) {
        JSONObject objectToSave;
        try {
            objectToSave = new JSONObject(object);
        } catch (JSONException e) {
            e.printStackTrace();
            this.sendCallback(new JsonArgument(errorId, "Couldn't process because object is corrupted"));
            return;

        }
        store.save(type, objectToSave, new DbService.MapCallback() {
            @Override
            public void onSuccess(Map<String, Object> object) {
                DatabaseBridge.this.sendCallback(new JsonArgument(successId, object));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DatabaseBridge.this.sendCallback(new JsonArgument(errorId, errorInfo));
                DatabaseBridge.this.reportError("insert", errorInfo);
            }
        });
    }

    /**
     * Same as insert, but the parsed object goes to store.update with the given id.
     */
    @JavascriptInterface
    public void update(String type, String id, String object, final String successId, final String errorId) {
        JSONObject objectToSave;
        try {
            objectToSave = new JSONObject(object);
        } catch (JSONException e) {
            e.printStackTrace();
            this.sendCallback(new JsonArgument(errorId, "Couldn't process because object is corrupted"));
            return;
        }
        this.store.update(type, id, objectToSave, new DbService.MapCallback() {
            @Override
            public void onSuccess(Map<String, Object> object) {
                DatabaseBridge.this.sendCallback(new JsonArgument(successId, object));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DatabaseBridge.this.sendCallback(new JsonArgument(errorId, errorInfo));
                DatabaseBridge.this.reportError("update", errorInfo);
            }
        });
    }

    /**
     * Nothing is parsed here: all four strings go to queryRaw unchanged, and the resulting list of
     * string maps is sent on success.
     */
    @JavascriptInterface
    public void setAttachment(String type, String id, String key, String contentType, final String successId, final String errorId) {
        this.store.queryRaw(type, id, key, contentType, new DbService.QueryListCallback() {
            @Override
            public void onSuccess(List<Map<String, String>> object) {
                DatabaseBridge.this.sendCallback(new JsonArgument(successId, object));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DatabaseBridge.this.sendCallback(new JsonArgument(errorId, errorInfo));
                DatabaseBridge.this.reportError("setAttachment", errorInfo);
            }
        });
    }

    /**
     * Builds one listener that reports progress under syncId and state changes under stateId; a
     * null id silences that kind of event.
     */
    @JavascriptInterface
    public void onSyncEvent(final String syncId, final String stateId) {
        ReplicationWorker.SyncListener listener = new ReplicationWorker.SyncListener() {
            @Override
            public void onSync(int pull, int pullTotal, int push, int pushTotal) {
                // A null syncId drops progress events, while state changes can still be reported
                // under stateId.
                if (syncId != null) {
                    JSONObject data = new JSONObject();
                    try {
                        // For example, pulling 3 of 10 and pushing 0 of 2 sends
                        // {"pull":3,"pullTotal":10,"push":0,"pushTotal":2}.
                        data.put("pull", pull);
                        data.put("pullTotal", pullTotal);
                        data.put("push", push);
                        data.put("pushTotal", pushTotal);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DatabaseBridge.this.sendCallback(new JsonArgument(syncId, data));
                }
            }

            @Override
            public void onError(Throwable t, String stage) {
            }

            @Override
            public void onStateChange(ReplicationWorker.SyncState oldState, ReplicationWorker.SyncState newState, String source) {
                if (stateId != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("previousState", oldState);
                        data.put("newState", newState);
                        data.put("direction", source);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DatabaseBridge.this.sendCallback(new JsonArgument(stateId, data));
                }
            }
        };
        // the listener is stored under the sync callback id, or the state callback id if there is none
        String objectId = syncId != null ? syncId : stateId;
        // With the same id, a second registration replaces the map entry. The earlier listener
        // is removed from the store.
        ReplicationWorker.SyncListener previous = this.syncListeners.put(objectId, listener);
        // For example, registering twice with syncId s1 leaves one listener for s1 in both the map
        // and the store.
        if (previous != null) {
            this.store.removeListener(previous);
        }
        // The new listener is added even when both ids are null; it is then stored under the null
        // key.
        this.store.addListener(listener);
    }

    /**
     * Must receive the same syncId, or a null syncId with the same stateId, as the matching
     * onSyncEvent, because only that derived key is looked up; an unknown key does nothing.
     */
    @JavascriptInterface
    public void offSyncEvent(String syncId, String stateId) {
        // looked up under the id onSyncEvent stored it by
        String id = syncId != null ? syncId : stateId;
        if (this.syncListeners.containsKey(id)) {
            ReplicationWorker.SyncListener listener = this.syncListeners.get(id);
            // Both the store registration and the map entry are dropped, so a later onSyncEvent
            // with this id starts fresh.
            this.store.removeListener(listener);
            this.syncListeners.remove(id);
        }
    }

    /**
     * Sends each state and direction the store reports to callbackId; this listener is not kept in
     * syncListeners, so offSyncEvent does not affect it.
     */
    @JavascriptInterface
    public void getSyncState(String type, final String callbackId) {
        this.store.observeState(type, new ReplicationWorker.DirectionStateListener() {
            @Override
            public void onStateChange(ReplicationWorker.SyncState state, String direction) {
                JSONObject data = new JSONObject();
                try {
                    data.put("state", state);
                    data.put("direction", direction);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DatabaseBridge.this.sendCallback(new JsonArgument(callbackId, data));
            }
        });
    }

    @Override
    public void onStart() {
        // Pairs with the disconnect in onStop, so each start-stop cycle connects and disconnects
        // the store once.
        this.store.connect();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        this.store.disconnect();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Only DB_NOT_STARTED errors are logged, as a custom Answers event carrying the calling
     * function's name and the error's additional info; a null error or any other type is ignored.
     * For example, such a failure in insert logs function "insert".
     */
    private void reportError(String function, ErrorInfo errorInfo) {
        if (errorInfo != null && errorInfo.getType() == ErrorInfo.ErrorCode.DB_NOT_STARTED) {
            Answers.getInstance().logCustom(new CustomEvent("CouchbaseStopped").putCustomAttribute("function", function).putCustomAttribute("details", errorInfo.getAdditionalInfo()));
        }
    }
}
