/*
 * Stores deferred requests in one SQLite table and moves them between states. Reads go through
 * queryCursor and buildCursor, which turn a Query into a WHERE clause with buildSelection and then
 * add ordering and paging. readRequest then rebuilds each row into a DeferredRequest, using the
 * Client to parse the stored request and response JSON. Bulk operations (cancel, retry, forget)
 * read the matching rows and then update or delete them inside one transaction, and return the
 * rows they read. The per-request setters update one row by id and return that row read again. The
 * DatabaseConnection must already be open, because every method takes its SQLiteDatabase from it.
 */
package com.belritra.scandium.net.deferred.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.Client;
import com.belritra.scandium.net.Response;
import com.belritra.scandium.net.deferred.DeferredRequest;
import com.belritra.scandium.net.deferred.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RequestsStore {
    /**
     * getDatabase() is called on each use, so the store always works on the handle the connection
     * holds at that moment.
     */
    private final DatabaseConnection database;
    private final Gson gson;
    private final Client client;

    /**
     * DatabaseConnection's schema upgrade also uses this name in its ALTER TABLE statement.
     */
    public static final String TABLE_NAME = "requests";

    public RequestsStore(final DatabaseConnection database, final Client client) {
        this.database = database;
        this.gson = new Gson();
        this.client = client;
    }

    /**
     * All column values come from DeferredRequest.toContentValues; SQLiteDatabase.insert reports a
     * failed insert, such as a duplicate id on the primary key, by returning -1 instead of
     * throwing.
     */
    public void create(DeferredRequest deferredRequest) {
        database.getDatabase().insert(TABLE_NAME, null, deferredRequest.toContentValues());
    }

    /**
     * Looks up exactly one id with a limit of 1; it returns null when no row matches, or when the
     * database is not open, because queryRequests then gives an empty list.
     */
    public DeferredRequest getRequest(String id) {
        Query query = new Query();

        query.eq("id", id);

        List<DeferredRequest> items = queryRequests(query, 1, null, null);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * A null limit becomes 100, a null skip adds no OFFSET, and a null or empty query selects all
     * rows.
     */
    public List<DeferredRequest> find(Query query, Integer limit, Integer skip, List<Map<String, String>> orderBy) {
        return queryRequests(query, limit, skip, orderBy);
    }

    /**
     * Sets every matching request that is INTERRUPTED, PENDING or FAILED to CANCELED and clears
     * its startAt; rows in other states, such as COMPLETED, are left alone. The returned list
     * holds every row that matched the original query, and only the updated ones are changed in
     * memory.
     */
    public List<DeferredRequest> cancel(Query query) {
        SQLiteDatabase database = this.database.getDatabase();

        // The read and the update run in one transaction, so the returned list and the update see
        // the same rows.
        database.beginTransaction();

        // Integer.MAX_VALUE lifts buildCursor's default cap of 100, so every match is returned.
        List<DeferredRequest> requests = queryRequests(query, Integer.MAX_VALUE, null, null);

        // The update uses this clone, narrowed to the cancellable states, while the list above was
        // read with the original query.
        Query q2 = query.clone();

        String[] updatedStates = new String[]{
                DeferredRequest.RequestState.INTERRUPTED.name(),
                DeferredRequest.RequestState.PENDING.name(),
                DeferredRequest.RequestState.FAILED.name()
        };
        q2.in("state", updatedStates);

        QuerySelection selection = buildSelection(q2);

        // Clearing startAt leaves a canceled row with no schedule, and one shared changeDate keeps
        // the stored stateChangedAt equal to the in-memory one.
        ContentValues cv = new ContentValues();
        cv.putNull("startAt");
        cv.put("state", DeferredRequest.RequestState.CANCELED.name());
        Date changeDate = new Date();
        cv.put("stateChangedAt", changeDate.getTime());

        database.update(TABLE_NAME, cv, selection.sql, selection.args);

        // Repeats the update on the returned objects, using the same state list, so only rows the
        // update touched change; for example, a COMPLETED request is returned unchanged.
        for (DeferredRequest request : requests) {
            if (!Arrays.asList(updatedStates).contains(request.getState().name())) {
                continue;
            }
            request.setState(DeferredRequest.RequestState.CANCELED);
            request.setLastStateChangedAt(changeDate);
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        return requests;
    }

    /**
     * Puts every matching INTERRUPTED, FAILED or CANCELED request back to PENDING, due at once,
     * and adds one to its retries; other rows are returned as they were read. Example: a FAILED
     * row with retries 3 comes back PENDING with retries 4 and a startAt equal to its
     * stateChangedAt.
     */
    public List<DeferredRequest> retry(Query query) {
        SQLiteDatabase database = this.database.getDatabase();

        database.beginTransaction();

        List<DeferredRequest> requests = queryRequests(query, Integer.MAX_VALUE, null, null);

        Query q2 = query.clone();

        String[] updatedStates = new String[]{
                DeferredRequest.RequestState.INTERRUPTED.name(),
                DeferredRequest.RequestState.FAILED.name(),
                DeferredRequest.RequestState.CANCELED.name()
        };
        q2.in("state", updatedStates);

        QuerySelection selection = buildSelection(q2);

        Date changeDate = new Date();
        // Raw SQL lets the statement write retries = retries + 1; the state name and both
        // timestamps are formatted into the text, and selection.args bind the ? marks in the WHERE
        // part.
        database.execSQL(String.format(Locale.US,
                "UPDATE %s SET state = '%s', retries = retries + 1, stateChangedAt = %d, startAt = %d WHERE %s",
                TABLE_NAME,
                DeferredRequest.RequestState.PENDING.name(),
                changeDate.getTime(),
                changeDate.getTime(),
                selection.sql
        ), selection.args);

        // Makes the same changes in memory, including incrementRetries, so the returned objects
        // match the rows without reading them again.
        for (DeferredRequest request : requests) {
            if (!Arrays.asList(updatedStates).contains(request.getState().name())) {
                continue;
            }
            request.setState(DeferredRequest.RequestState.PENDING);
            request.setLastStateChangedAt(changeDate);
            request.setStartAt(changeDate);
            request.incrementRetries();
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        return requests;
    }

    /**
     * Deletes every row that matches the query, with no state filter, and returns those rows as
     * they were just before deletion.
     */
    public List<DeferredRequest> forget(Query query) {
        SQLiteDatabase database = this.database.getDatabase();

        database.beginTransaction();

        List<DeferredRequest> requests = queryRequests(query, Integer.MAX_VALUE, null, null);

        QuerySelection selection = buildSelection(query);

        // An empty query gives an empty selection, which SQLiteDatabase.delete treats as having no
        // WHERE clause, so every row is removed, just as queryRequests above read every row.
        database.delete(TABLE_NAME, selection.sql, selection.args);

        database.setTransactionSuccessful();
        database.endTransaction();

        return requests;
    }

    /**
     * Runs queryCursor and turns each row into a DeferredRequest; buildCursor returns a null
     * cursor when no database is open, and that gives an empty list.
     */
    private List<DeferredRequest> queryRequests(Query query, Integer limit, Integer skip, List<Map<String, String>> orderBy) {
        List<DeferredRequest> items = new ArrayList<>();
        Cursor c = queryCursor(query, limit, skip, orderBy);

        if (c != null) {

            // The finally block closes the cursor even if readRequest throws partway through.
            try {
                while (c.moveToNext()) {
                    DeferredRequest request = readRequest(c);

                    items.add(request);
                }
            } finally {
                c.close();
            }
        }

        return items;
    }

    /**
     * Takes a ready-made WHERE clause and its arguments instead of a Query; the same default
     * limit, ordering and empty-result handling as queryRequests apply.
     */
    public List<DeferredRequest> getRequests(String whereClause, String[] whereArgs, Integer limit, Integer skip, List<Map<String, String>> orderBy) {
        List<DeferredRequest> items = new ArrayList<>();
        Cursor c = buildCursor(whereClause, whereArgs, limit, skip, orderBy);

        if (c != null) {

            try {
                while (c.moveToNext()) {
                    DeferredRequest request = readRequest(c);

                    items.add(request);
                }
            } finally {
                c.close();
            }
        }

        return items;
    }

    /**
     * Counts the rows that match the raw clause; a null whereClause counts the whole table.
     */
    public long getCount(String whereClause, String[] whereArgs) {
        return DatabaseUtils.queryNumEntries(database.getDatabase(), TABLE_NAME, whereClause, whereArgs);
    }


    /**
     * Returns the PENDING and INTERRUPTED requests whose startAt is at or before the current time
     * in milliseconds. Rows with a null startAt never match, because a comparison with NULL is not
     * true in SQL. No limit or ordering is applied.
     */
    public List<DeferredRequest> getPendingRequests() {
        SQLiteDatabase database = this.database.getDatabase();

        String [] whereArgs = {
                DeferredRequest.RequestState.PENDING.name(),
                DeferredRequest.RequestState.INTERRUPTED.name(),
                String.valueOf((new Date()).getTime())
        };

        List<DeferredRequest> items = new ArrayList<>();

        Cursor c = database.query(TABLE_NAME, null, "(state = ? OR state = ?) AND startAt <= ?", whereArgs, null, null, null);

        try {
            while (c.moveToNext()) {
                items.add(readRequest(c));
            }
        }
        finally {
            c.close();
        }

        return items;
    }

    /**
     * Rebuilds one cursor row into a DeferredRequest. Columns are looked up by name, so this does
     * not depend on their order in SELECT *, and a null response or lastFailResponse stays null
     * instead of being parsed.
     */
    private DeferredRequest readRequest(Cursor c) {
        final String requestModel = c.getString(c.getColumnIndex("request"));
        final String responseModel = c.getString(c.getColumnIndex("response"));
        final String failReasonModel = c.getString(c.getColumnIndex("lastFailReason"));
        final String failResponseModel = c.getString(c.getColumnIndex("lastFailResponse"));

        ErrorInfo errorInfo = null;
        // setRequestFailed stores the reason as Gson JSON, which starts with '{'; any other text
        // becomes the message of an UNKNOWN ErrorInfo.
        if (failReasonModel != null) {
            // Plain text reasons are wrapped, JSON ones are parsed
            if (failReasonModel.startsWith("{")) {
                errorInfo = gson.fromJson(failReasonModel, ErrorInfo.class);
            } else {
                errorInfo = new ErrorInfo(ErrorInfo.ErrorCode.UNKNOWN, failReasonModel, true);
            }
        }

        // belritraInternal is stored as an integer, so any nonzero value reads back as true.
        return new DeferredRequest(
            c.getString(c.getColumnIndex("id")),
            client.createRequest(requestModel),
            responseModel != null ? client.createResponse(responseModel) : null,
            c.getString(c.getColumnIndex("state")),
            c.getLong(c.getColumnIndex("createdAt")),
            c.getLong(c.getColumnIndex("startAt")),
            c.getLong(c.getColumnIndex("stateChangedAt")),
            c.getLong(c.getColumnIndex("failedAt")),
            c.getInt(c.getColumnIndex("retries")),
            errorInfo,
            failResponseModel != null ? client.createResponse(failResponseModel) : null,
            c.getString(c.getColumnIndex("tag")),
            c.getInt(c.getColumnIndex("belritraInternal")) != 0
        );
    }

    /**
     * Returns the earliest startAt among PENDING and INTERRUPTED rows, or -1 when there are none;
     * sorting ascending with a limit of 1 reads only that first row.
     */
    public long getNextStartOfScheduledRequests() {
        SQLiteDatabase database = this.database.getDatabase();

        String [] whereArgs = {
                DeferredRequest.RequestState.PENDING.name(),
                DeferredRequest.RequestState.INTERRUPTED.name()
        };

        Cursor c = database.query(TABLE_NAME, new String[] { "startAt" }, "(state = ? OR state = ?)", whereArgs, null, null, "startAt ASC", "1");

        try {
            if (c.moveToNext()) {
                return c.getLong(c.getColumnIndex("startAt"));
            }
        }
        finally {
            c.close();
        }

        return -1;
    }

    /**
     * Sets the row to COMPLETED, stores the response as Gson JSON and clears startAt so the row is
     * no longer scheduled, then returns it read again (null if no row has this id).
     */
    public DeferredRequest setRequestCompleted(String id, Response response) {
        SQLiteDatabase database = this.database.getDatabase();

        ContentValues cv = new ContentValues();
        cv.put("state", DeferredRequest.RequestState.COMPLETED.name());
        cv.put("stateChangedAt", (new Date()).getTime());
        cv.put("response", gson.toJson(response));
        cv.putNull("startAt");

        database.update(TABLE_NAME, cv, "id = ?", new String[]{id});

        return getRequest(id);
    }

    /**
     * Marks a request INTERRUPTED and, while retries remain, schedules it retryInterval seconds
     * ahead, without changing retries. Example: with retries 1, maxRetries 3 and retryInterval 10,
     * startAt becomes now + 10000 ms; with retries 3, the startAt column keeps its previous value.
     */
    public DeferredRequest setRequestInterrupted(String id) {
        SQLiteDatabase database = this.database.getDatabase();

        ContentValues cv = new ContentValues();
        long now = (new Date()).getTime();

        Cursor c = database.query(TABLE_NAME,
                new String[] { "maxRetries", "retryInterval", "retries" },
                "id = ?",
                new String[] { id },
                null, null, null, "1");

        try {
            // An unknown id causes no write, and the read that follows returns null.
            if (c.getCount() == 0) {
                return getRequest(id);
            }

            c.moveToFirst();

            // Columns are read by position, which matches the projection order maxRetries,
            // retryInterval, retries.
            int maxRetries = c.getInt(0);
            int retryInterval = c.getInt(1);
            int retries = c.getInt(2);

            if (retries >= maxRetries) {
                // if the retries reach the limit, the request failed basically. keeping it
            }
            else {
                // if there are retries left, available, the startAt should be set to now + retryInterval
                cv.put("startAt", now + retryInterval * 1000);
            }

            // State and stateChangedAt are written whether or not retries remain.
            cv.put("state", DeferredRequest.RequestState.INTERRUPTED.name());
            cv.put("stateChangedAt", now);
        }
        finally {
            c.close();
        }

        database.update(TABLE_NAME, cv, "id = ?", new String[]{id});

        return getRequest(id);
    }

    /**
     * Records a failure. While retries remain, it counts one more retry and moves startAt
     * retryInterval seconds ahead, leaving the state column unchanged; once retries reach
     * maxRetries, it sets FAILED and clears startAt. Example: maxRetries 2, retryInterval 5 and
     * retries 1 become retries 2 with startAt = now + 5000; the next failure finds 2 >= 2 and
     * marks the request FAILED.
     */
    public DeferredRequest setRequestFailed(String id, ErrorInfo errorInfo, Response response) {
        SQLiteDatabase database = this.database.getDatabase();

        ContentValues cv = new ContentValues();
        long now = (new Date()).getTime();

        Cursor c = database.query(TABLE_NAME,
                new String[] { "maxRetries", "retryInterval", "retries" },
                "id = ?",
                new String[] { id },
                null, null, null, "1");

        try {
            // For an unknown id this returns null at once, and the failure details are never
            // written.
            if (c.getCount() == 0) {
                return getRequest(id);
            }

            c.moveToFirst();

            int maxRetries = c.getInt(0);
            int retryInterval = c.getInt(1);
            int retries = c.getInt(2);

            if (retries >= maxRetries) {
                // if the retries reach the limit, the request failed basically.
                cv.put("state", DeferredRequest.RequestState.FAILED.name());
                cv.put("stateChangedAt", now);
                cv.putNull("startAt");
            }
            else {
                // if there are retries left, available, the startAt should be set to now + retryInterval
                cv.put("retries", retries + 1);
                cv.put("stateChangedAt", now);
                cv.put("startAt", now + retryInterval * 1000);
            }

        }
        finally {
            c.close();
        }

        // failedAt and the reason are written in both branches; lastFailResponse keeps its earlier
        // value when response is null.
        cv.put("failedAt", now);
        // It is stored as JSON, so readRequest's '{' check parses it back into an ErrorInfo.
        cv.put("lastFailReason", gson.toJson(errorInfo));
        if (response != null) {
            cv.put("lastFailResponse", gson.toJson(response));
        }

        database.update(TABLE_NAME, cv, "id = ?", new String[]{id});

        return getRequest(id);
    }

    /**
     * A null or empty query adds no WHERE clause, so every row is selected, up to the limit.
     */
    private Cursor queryCursor(Query query, Integer limit, Integer skip, List<Map<String, String>> orderBy) {
        String whereClause = null;
        String[] whereArgs = null;

        if (query != null && !query.isEmpty()) {
            QuerySelection selection = buildSelection(query);
            whereClause = selection.sql;
            whereArgs = selection.args;
        }

        return buildCursor(whereClause, whereArgs, limit, skip, orderBy);
    }

    /**
     * Builds a SELECT * with an optional WHERE, then ORDER BY, LIMIT and an optional OFFSET, and
     * binds whereArgs to the ? marks; it returns null when the connection has no database open.
     */
    private Cursor buildCursor(String whereClause, String[] whereArgs, Integer limit, Integer skip, List<Map<String, String>> orderBy) {

        SQLiteDatabase database = this.database.getDatabase();

        if (database == null) {
            return null;
        }

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT * FROM ");
        sql.append(TABLE_NAME);

        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ");
            sql.append(whereClause);
        }

        sql.append(" ORDER BY ");

        // Without an orderBy, the newest requests come first.
        if (orderBy == null || orderBy.isEmpty()) {
            sql.append("createdAt DESC");
        }
        else {
            boolean first = true;

            // Each map entry is one sort key that maps a column name to a direction; maps are
            // visited in list order, and the keys inside one map in that map's iteration order.
            for (Map<String, String> item : orderBy) {
                for (Map.Entry<String, String> kv : item.entrySet()) {
                    String ord = "DESC";
                    // Any direction other than ASC or DESC falls back to DESC, with case ignored;
                    // for example, "asc" becomes ASC and "up" becomes DESC.
                    switch (kv.getValue().toUpperCase(Locale.US)) {
                        case "ASC":
                        case "DESC":
                            ord = kv.getValue().toUpperCase(Locale.US);
                            break;
                    }

                    // only plain column names may be written into the statement
                    if (kv.getKey() == null || !kv.getKey().matches("[A-Za-z_][A-Za-z0-9_]*")) {
                        // A rejected key such as "a.b" is skipped before the comma logic runs, so
                        // first only changes once a key is actually written.
                        continue;
                    }

                    // A comma goes before every written key except the first.
                    if (!first) {
                        sql.append(",");
                    }
                    else {
                        first = false;
                    }

                    sql.append(String.format(Locale.US, "%s %s ", kv.getKey(), ord));
                }
            }
        }

        // A null limit means 100 rows, so a find without a limit never returns more than 100.
        limit = limit == null ? 100 : limit;

        sql.append(" LIMIT ");
        sql.append(limit);

        // OFFSET is appended after LIMIT, which is always present, because SQLite accepts OFFSET
        // only after a LIMIT.
        if (skip != null) {
            sql.append(" OFFSET ");
            sql.append(skip);
        }

        return database.rawQueryWithFactory(null, sql.toString(), whereArgs, null);
    }

    /**
     * Turns a Query into one condition: every value of every comparison on every field becomes a
     * term, and the terms are joined with AND. Field names are written into the SQL as they are;
     * string values become ? marks collected into args in order, numbers are written literally,
     * and collections become a list in parentheses. Example: if the query holds eq("id", "abc")
     * and then gt("retries", 2), the result is " id = ? AND  retries > 2" with args ["abc"].
     */
    private QuerySelection buildSelection(Query query) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();

        boolean firstSelect = true;

        for (String field : query.getFields()) {
            for (Map.Entry<Query.Comparison, ArrayList<Object>> entry : query.getComparisons(field).entrySet()) {
                Query.Comparison comparison = entry.getKey();

                for(Object value : entry.getValue()) {
                    // firstSelect spans all fields and comparisons, so AND separates every term
                    // except the first.
                    if (!firstSelect) {
                        selection.append(" AND ");
                    } else {
                        firstSelect = false;
                    }

                    switch (comparison) {
                        case EQ:
                            selection.append(String.format(Locale.US, " %s = ", field));
                            break;
                        case NEQ:
                            selection.append(String.format(Locale.US, " %s != ", field));
                            break;
                        case IN:
                            selection.append(String.format(Locale.US, " %s IN ", field));
                            break;
                        case NIN:
                            selection.append(String.format(Locale.US, " %s NOT IN ", field));
                            break;
                        case GT:
                            selection.append(String.format(Locale.US, " %s > ", field));
                            break;
                        case GTE:
                            selection.append(String.format(Locale.US, " %s >= ", field));
                            break;
                        case LT:
                            selection.append(String.format(Locale.US, " %s < ", field));
                            break;
                        case LTE:
                            selection.append(String.format(Locale.US, " %s <= ", field));
                            break;
                    }

                    // A collection value, as used with IN or NIN, expands to a list in
                    // parentheses; for example, ["PENDING", "FAILED"] gives (?, ?) and adds both
                    // strings to args.
                    if (value instanceof Collection) {
                        selection.append("(");

                        boolean firstInValue = true;

                        for (Object v : (Collection<Object>) value) {
                            if (!firstInValue) {
                                selection.append(", ");
                            }
                            else {
                                firstInValue = false;
                            }

                            if (v instanceof String) {
                                selection.append("?");
                                args.add((String) v);
                            }
                            else {
                                // Elements that are not strings are written literally, using their
                                // string form.
                                selection.append(v);
                            }
                        }
                        selection.append(")");
                    } else if (value instanceof Float || value instanceof Long || value instanceof Integer || value instanceof Double) {
                        selection.append(value);
                    } else if (value instanceof String) {
                        selection.append("?");
                        args.add((String) value);
                    }
                }
            }
        }

        // args keeps the same order as the ? marks in the SQL, and binding depends on that order.
        return new QuerySelection(selection.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Pairs the WHERE text with its ordered argument array; the bulk operations and queryCursor
     * hand both to SQLiteDatabase calls.
     */
    class QuerySelection {
        public QuerySelection(String sql, String[] args) {
            this.sql = sql;
            this.args = args;
        }

        String sql;
        String[] args;
    }
}
