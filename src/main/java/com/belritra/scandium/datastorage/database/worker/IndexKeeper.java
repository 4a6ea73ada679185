/*
 * Keeps Couchbase Lite views in step with the index definitions of a sync schema, and picks which
 * view should answer a query. updateIndexes turns each entity index of the schema, plus an untyped
 * idx_type index, into a view. It registers each definition by name and by entity label, and drops
 * views whose names left the schema. findIndex reads those registries to choose, per entity label,
 * the smallest index that covers a query's fields. Sync progress reports schedule view refreshes,
 * which run one after another on this object's own handler thread through IndexHandler; shutdown
 * stops that thread.
 */
package com.belritra.scandium.datastorage.database.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.couchbase.lite.Database;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.View;
import com.couchbase.lite.replicator.ReplicationState;
import com.belritra.scandium.datastorage.database.IndexDefinition;
import com.belritra.scandium.datastorage.database.Query2;
import com.belritra.scandium.datastorage.sync.SyncSchema;
import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class IndexKeeper extends HandlerThread implements DatabaseSyncManager.SyncListener {
    private final Database database;
    /**
     * Maps an entity label to the definitions usable for it; an untyped definition can appear in
     * the list of every entity label.
     */
    private final Map<String, List<IndexDefinition>> indexesByType = new HashMap<>();
    /**
     * Holds every created definition keyed by index name; the handler refreshes these, and schema
     * updates compare against them.
     */
    private final Map<String, IndexDefinition> indexesByName = new HashMap<>();
    /**
     * Per entity label, maps the query's sorted field names joined with "$" to the index findIndex
     * chose for them, e.g. "a$b".
     */
    private final Map<String, Map<String, IndexDefinition>> comparatorCache = new HashMap<>();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private final IndexHandler handler;
    /**
     * Holds the delayed update from onProgress that has not yet run, or null; each progress call
     * replaces it.
     */
    private ScheduledFuture<?> pendingUpdate = null;

    /**
     * Digest of the last schema processed; an equal digest makes the next updateIndexes call
     * return at once.
     */
    private String schemaVersion;

    public IndexKeeper(Database database) {
        super("IndexKeeper");

        this.database = database;
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        start();
        handler = new IndexHandler(getLooper());
    }

    public void shutdown() {
        // Clearing the flag makes a running pass stop before its next view, and removing messages
        // drops passes still queued.
        handler.setUpdating(false);
        handler.removeCallbacksAndMessages(null);

        final CountDownLatch latch = new CountDownLatch(1);
        // The cleanup runs on the handler thread itself, so it comes after the view a pass is
        // indexing now; quit() then ends the looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelPendingUpdate();
                executor.shutdownNow();
                quit();
                latch.countDown();
            }
        });

        try {
            // Blocks the caller until the posted cleanup has run; if interrupted, it returns
            // without waiting further.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*
     * DatabaseSyncManager.SyncListener.
     */

    @Override
    public void onStateChanged(ReplicationState oldState, ReplicationState state, String context) {
        // NO-OP.
    }

    @Override
    public void onProgress(int total, int running, int outstanding, int active_count) {
        // Each progress report cancels the delayed update, so during a burst of reports the update
        // keeps moving to 4 seconds after the latest one.
        cancelPendingUpdate();

        // Updates at once only when no pass is running and the last request was more than 20
        // seconds ago. E.g. with the last request at t=0, a report at t=25 s updates now, while
        // one at t=5 s schedules for t=9 s; a report at t=7 s then moves that to t=11 s.
        if (!handler.isUpdating() &&
                (System.currentTimeMillis() - handler.getLastUpdated()) > 20 * 1000) {
            // Update now
            handler.scheduleUpdate();
            return;
        }

        // Update after 4 seconds
        pendingUpdate = executor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (IndexKeeper.this) {
                    handler.scheduleUpdate();
                }
            }
        }, 4, TimeUnit.SECONDS);
    }

    @Override
    public void onError(Throwable val, String context) {
        // NO-OP.
    }

    /**
     * Cancels with interruption allowed and forgets the task; a task that has already run is not
     * affected.
     */
    private void cancelPendingUpdate() {
        if (pendingUpdate != null) {
            pendingUpdate.cancel(true);
            pendingUpdate = null;
        }
    }

    /**
     * Force update the indexes.
     */
    public synchronized void forceUpdate() {
        // Queues a pass at once, without the 20 second test, and resets the time of the last
        // request.
        handler.scheduleUpdate();
    }

    /**
     * Update indexes.
     * @param schema Schema.
     */
    void updateIndexes(SyncSchema schema) {
        if (database == null || schema == null) {
            return;
        }

        // The first call always proceeds, because the stored digest starts as null.
        String digest = schema.digest();
        if (schemaVersion != null && digest.equals(schemaVersion)) {
            return;
        }

        List<IndexDefinition> definitions = new ArrayList<IndexDefinition>();
        String[] entities = new String[schema.getEntities().size()];
        // Names of all indexes in the new schema; any registered name missing from it is removed
        // below.
        List<String> names = new ArrayList();
        int entityIndex = 0;

        for (SyncSchema.Entity entity : schema.getEntities().values()) {
            for (SyncSchema.SchemaIndex index : entity.getIndexes().values()) {
                definitions.add(new IndexDefinition(entity.getLabel(), index.getName(), index.getFields()));
                names.add(index.getName());
            }

            entities[entityIndex] = entity.getLabel();
            entityIndex++;
        }

        // Virtual index that will always exist
        definitions.add(new IndexDefinition(null, "idx_type", new String[] { "type" }));
        names.add("idx_type");

        try {
            // Create new indexes
            for (final IndexDefinition definition : definitions) {
                // Only an unknown name gets a view and a mapper; a known name keeps the ones it
                // was created with.
                if (!indexesByName.containsKey(definition.getName())) {
                    View view = database.getView(DatabaseWorkerHandler.viewNameFor(definition));
                    // Each emitted key is an array with one slot per index field, in field order.
                    final int fieldCount = definition.getFields().length;

                    // The second argument to setMap is the view's map version, taken from the
                    // definition's computeKey().
                    view.setMap(new Mapper() {
                        @Override
                        public void map(Map<String, Object> document, Emitter emitter) {
                            String type = (String) document.get("type");
                            // Documents without a type are never indexed, and a typed index maps
                            // only documents of its own type.
                            if (type == null || (definition.getType() != null && !type.equals(definition.getType()))) {
                                return;
                            }

                            // Build the emitted keys; collection values are spread over several keys
                            List<Object[]> keyValues = new ArrayList<>();
                            keyValues.add(new Object[fieldCount]);

                            int index = 0;
                            for (String field : definition.getFields()) {
                                Object value = document.get(field);

                                // A collection value multiplies the keys. With fields [a, b], a =
                                // "x" and b = [1, 2], the keys are ["x", 1] and ["x", 2]; with a =
                                // [1, 2] and b = [3, 4] there are four keys.
                                if (value instanceof Collection) {
                                    // Every key built so far is repeated for each element, so
                                    // it keeps the values of the earlier fields.
                                    List<Object[]> spreadValues = new ArrayList<>();
                                    for (Object[] objects : keyValues) {
                                        for (Object collectionObject : (Collection) value) {
                                            Object[] tempValues = objects.clone();
                                            tempValues[index] = collectionObject;
                                            spreadValues.add(tempValues);
                                        }
                                    }
                                    // An empty collection gives no spread keys, so the earlier
                                    // keys are kept with this slot left null.
                                    if (!spreadValues.isEmpty()) {
                                        keyValues = spreadValues;
                                    }
                                } else {
                                    // A plain value, or null for a missing field, goes into the
                                    // same slot of every key.
                                    for (Object[] objects : keyValues) {
                                        objects[index] = value;
                                    }
                                }
                                index++;
                            }

                            for (Object[] keyValue : keyValues) {
                                emitter.emit(keyValue, null);
                            }
                        }
                    }, definition.computeKey());

                    String[] types = new String[1];
                    // A non-empty type registers the definition under that label only; otherwise
                    // it goes under every entity label of this schema.
                    if (definition.getType() != null && !definition.getType().isEmpty()) {
                        types[0] = definition.getType();
                    } else {
                        // Indexes without type are registered for all entities.
                        types = entities;
                    }

                    for (String type : types) {
                        List<IndexDefinition> indexesForEntity = indexesByType.get(type);
                        if (indexesForEntity == null) {
                            indexesForEntity = new ArrayList<>();
                            indexesByType.put(type, indexesForEntity);
                        }
                        indexesForEntity.add(definition);
                    }

                    indexesByName.put(definition.getName(), definition);
                    Logger.infoFormat("IndexKeeper", "Created index: %s", definition.toString());
                } else if (definition.getType() == null) {
                    // An entity added by a later schema gets the existing untyped index too.
                    IndexDefinition existing = indexesByName.get(definition.getName());
                    // Adds the existing untyped definition to each entity label of this schema
                    // whose list lacks it, such as an entity that a later schema added.
                    for (String type : entities) {
                        List<IndexDefinition> indexesForEntity = indexesByType.get(type);
                        if (indexesForEntity == null) {
                            indexesForEntity = new ArrayList<>();
                            indexesByType.put(type, indexesForEntity);
                        }
                        if (!indexesForEntity.contains(existing)) {
                            indexesForEntity.add(existing);
                        }
                    }
                }
            }

            // Clean old indexes
            if (indexesByName.size() > definitions.size()) {
                // The array is sized to the surplus of registered over current definitions, e.g. 5
                // registered against 4 in the schema leaves room for one name.
                String[] indexesToClean = new String[indexesByName.size() - definitions.size()];
                int index = 0;

                // Names are collected here and removed afterwards, because removing from
                // indexesByName while iterating its entries would break the iteration.
                for (Map.Entry<String, IndexDefinition> entry : indexesByName.entrySet()) {
                    if (!names.contains(entry.getKey())) {
                        Logger.infoFormat("IndexKeeper", "Removing index %s", entry.getKey());

                        IndexDefinition entity = entry.getValue();
                        // A typed definition sits in one list, but an untyped one may be in every
                        // list, so all lists are searched.
                        if (entity.getType() != null) {
                            indexesByType.get(entity.getType()).remove(entity);
                        } else {
                            for (List<IndexDefinition> list : indexesByType.values()) {
                                list.remove(entity);
                            }
                        }
                        indexesToClean[index++] = entry.getValue().getName();
                    }
                }

                for (String indexName : indexesToClean) {
                    indexesByName.remove(indexName);
                    // Delete view
                    View view = database.getView(DatabaseWorkerHandler.localViewName(indexName));
                    // Looks up the view under localViewName for the index name and deletes it when
                    // found.
                    if (view != null) {
                        view.delete();
                    }
                }

                // Cached choices may point at removed definitions, so the whole cache is dropped.
                comparatorCache.clear();
            }
        } catch (Exception e) {
            // Ignored.
        }

        // Recorded even after an exception above, so the same schema is not processed again.
        schemaVersion = digest;
    }

    /**
     * Find an index given type and query.
     * @param type Type.
     * @param query Query.
     * @return Index Definition.
     */
    IndexDefinition findIndex(String type, Query2 query) {
        // Only definitions registered for this entity label are candidates; an unknown label or an
        // empty list gives null.
        List<IndexDefinition> indexes = indexesByType.get(type);
        if (indexes == null || indexes.isEmpty()) {
            Logger.infoFormat("IndexKeeper", "Couldn't find sufficient index for query, type=%s", type);
            return null;
        }

        List<String> fields = Arrays.asList(query.getFieldNames());
        // Sorting makes the cache key independent of field order, e.g. [b, a] and [a, b] both
        // become "a$b".
        Collections.sort(fields);

        Map<String, IndexDefinition> comparator = comparatorCache.get(type);
        // A cache hit returns at once, but a search that finds no index is not cached, so it is
        // repeated next time.
        if (comparator != null) {
            IndexDefinition index = comparator.get(TextUtils.join("$", fields));
            if (index != null) {
                return index;
            }
        } else {
            comparator = new HashMap<>();
            comparatorCache.put(type, comparator);
        }

        List<IndexDefinition> matchingIndexes = new ArrayList<>();

        for (IndexDefinition index : indexes) {
            // An index matches when its fields include every query field, so a query with no
            // fields matches every index.
            if (Arrays.asList(index.getFields()).containsAll(fields)) {
                matchingIndexes.add(index);
            }
        }

        if (matchingIndexes.isEmpty()) {
            Logger.debugFormat("IndexKeeper", "Index not found in %s", indexesByType);
            return null;
        }

        // Sorts by ascending field count, so fields a and b pick [a, b] over [a, b, c]. The sort
        // is stable, so indexes of equal size keep their list order.
        Collections.sort(matchingIndexes, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareByFieldCount((IndexDefinition) first, (IndexDefinition) second);
            }

            public int compareByFieldCount(IndexDefinition i1, IndexDefinition i2) {
                return i1.getFields().length - i2.getFields().length;
            }
        });

        // Cache the matching index with the fewest fields
        comparator.put(TextUtils.join("$", fields), matchingIndexes.get(0));
        return matchingIndexes.get(0);
    }

    /**
     * Runs refresh passes on the IndexKeeper thread; its flag and timestamp methods lock the
     * handler, so other threads may call them.
     */
    private class IndexHandler extends Handler {
        // Message that runs an index update
        private static final int MESSAGE_OBSERVE = 1;

        /**
         * Set by scheduleUpdate; cleared when a pass ends with nothing queued, or by shutdown.
         */
        private boolean updating = false;
        /**
         * Time of the last request in milliseconds, not of the end of a pass; 0 until the first.
         */
        private long lastUpdated = 0;

        private IndexHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_OBSERVE:
                    // Works on a copy of the registered definitions taken when the pass starts.
                    List<IndexDefinition> definitions = new ArrayList<>(indexesByName.values());
                    for (IndexDefinition definition : definitions) {
                        // Checked before each view, so clearing the flag ends the pass after the
                        // view being indexed now.
                        synchronized (this) {
                            // Stop when updating was cancelled
                            if (!updating) {
                                break;
                            }
                        }

                        View view = database.getView(DatabaseWorkerHandler.viewNameFor(definition));
                        try {
                            Logger.info("IndexKeeper",
                                    String.format(Locale.US, "Indexing %s ...", definition.getName()));
                            if (view != null) {
                                view.updateIndex();
                            }
                        } catch (Exception ex) {
                            // A failing view is printed and the pass moves on to the next
                            // definition.
                            ex.printStackTrace();
                        }
                    }

                    // Indexing has finished
                    if (!hasMessages(MESSAGE_OBSERVE)) {
                        // If another update was queued during the pass, the flag stays set and
                        // that message runs a further pass.
                        setUpdating(false);
                    }
                    break;
                default:
                    break;
            }
        }

        public synchronized void scheduleUpdate() {
            // Stamped when the update is requested, so the 20 second test in onProgress counts
            // from the request.
            lastUpdated = System.currentTimeMillis();
            updating = true;
            sendMessage(obtainMessage(MESSAGE_OBSERVE));
        }

        public synchronized boolean isUpdating() {
            return updating;
        }

        public synchronized void setUpdating(boolean value) {
            updating = value;
        }

        public synchronized long getLastUpdated() {
            return lastUpdated;
        }
    }
}
