package com.belritra.scandium.datastorage.database.worker;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.support.LazyJsonArray;
import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Wraps a Couchbase Lite query. With filters, skip and limit are applied in memory while scanning
 * row keys; without filters they are passed to the query. The first run's rows and count are
 * cached, so later setters or filters have no effect.
 */
class FullTextQuery {
    private Map<Integer, Pattern> filters = new HashMap<>();
    private Iterable<QueryRow> rows;
    private Query query;
    private Integer resultCount;
    private Integer skip = 0;
    private Integer limit;

    /**
     * Create new full text query.
     * @param query Source query.
     */
    public FullTextQuery(Query query) {
        this.query = query;
    }

    /**
     * Get number of results in the query.
     * @return Number of elements.
     * @throws CouchbaseLiteException
     */
    public int getResultCount() throws CouchbaseLiteException {
        // The count is of rows returned after skip and limit, not of all matching rows.
        if (rows == null) {
            getRows();
        }
        return resultCount;
    }

    /**
     * Get rows.
     * @return Rows.
     * @throws CouchbaseLiteException
     */
    public Iterable<QueryRow> getRows() throws CouchbaseLiteException {
        if (rows != null) {
            return rows;
        }

        if (!filters.isEmpty()) {
            long startTime = System.currentTimeMillis();
            QueryEnumerator enumerator = query.run();

            List<QueryRow> results = new ArrayList<>();
            int matches = 0; // Number of rows scanned.
            int conditionsMatched = 0; // Number of rows matching all filters.

            for (QueryRow row : enumerator) {
                // Each filter key is an index into the row key, so the view must emit array keys.
                LazyJsonArray keys = (LazyJsonArray) row.getKey();
                boolean matched = true;

                // Check in the fields specified by the key if all values match
                for (Map.Entry<Integer, Pattern> statement : filters.entrySet()) {
                    // Skip values that are not strings
                    if (!(keys.get(statement.getKey()) instanceof String)) {
                        // A non-string field leaves the row matched for this filter only; the
                        // other filters are still checked.
                        continue;
                    }

                    String value = (String) keys.get(statement.getKey());
                    // An empty string always fails, even though the ".*text.*" pattern could match
                    // it.
                    if (value.isEmpty() || !statement.getValue().matcher(value).matches()) {
                        matched = false;
                        break;
                    }
                }

                matches++;
                if (matched) {
                    conditionsMatched++;
                    // Skip counts matching rows, not scanned ones: with skip 2, the first two
                    // matches are dropped and the third is kept.
                    if (skip < conditionsMatched) {
                        results.add(row);
                    }
                }

                // Stops scanning once enough results are collected. The check runs after each row,
                // so limit 0 returns nothing after one scanned row.
                if (limit != null && results.size() == limit) {
                    break;
                }
            }

            resultCount = results.size();
            rows = results;

            Logger.debug("FilterQuery", "Completed fulltext filter." +
                    " Fields: " + filters.size() +
                    ", time: " + (System.currentTimeMillis() - startTime) + " ms, results: " + resultCount +
                    ", scanned: " + matches + ", skip: " + skip + ", limit: " + limit);

            return results;
        } else if (limit != null) {
            query.setLimit(limit);
        }

        if (skip != null) {
            query.setSkip(skip);
        }

        QueryEnumerator enumerator = query.run();
        resultCount = enumerator.getCount();
        rows = enumerator;

        return enumerator;
    }

    public void addFilter(int index, String text) {
        // The text is quoted inside a regular expression, so its metacharacters match literally.
        // The match is a case-insensitive substring test, e.g. "ab" matches "xABy". A
        // second filter on the same index replaces the first.
        filters.put(index, Pattern.compile(String.format(Locale.US, ".*%s.*", Pattern.quote(text)), Pattern.CASE_INSENSITIVE));
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }
}
