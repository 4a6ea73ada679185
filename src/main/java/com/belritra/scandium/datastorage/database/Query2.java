/*
 * Collects one comparison per field name in a HashMap, either through the fluent whereEquals call
 * or by parsing a JSON object such as {"age":{"$eq":30}}. Each comparison is wrapped in a
 * FieldComparison that pairs the operator with its value. Callers read the comparisons back by
 * field through getComparison and getFieldNames. A later comparison for the same field replaces
 * the earlier one.
 */
package com.belritra.scandium.datastorage.database;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

public class Query2 {

    private Map<String, FieldComparison> comparisons;

    public Query2() {
        this.comparisons = new HashMap<>();
    }

    /**
     * Every top-level value must itself be a JSON object, or getJSONObject throws JSONException.
     * Only one key of the inner object is read, so with {"$eq":1,"$text":"x"} the result depends
     * on the order the iterator yields the keys. Operators other than $eq and $text are dropped.
     * An empty inner object makes next() throw NoSuchElementException, and that field is skipped.
     */
    public Query2(JSONObject queryObject) throws JSONException {
        this();
        Iterator<String> fields = queryObject.keys();
        while (fields.hasNext()) {
            String field = fields.next();
            JSONObject comparisonObject = queryObject.getJSONObject(field);
            try {
                String comparison = comparisonObject.keys().next();
                switch (comparison) {
                    case "$eq":
                        whereEquals(field, comparisonObject.get(comparison));
                        break;
                    case "$text":
                        whereFullText(field, comparisonObject.get(comparison));
                        break;
                    default:
                        break;
                }
            } catch (NoSuchElementException nse) {
                continue;
            }
        }
    }

    /**
     * Returns null when no comparison was stored for the field.
     */
    public FieldComparison getComparison(String key) {
        return comparisons.get(key);
    }

    /**
     * The order follows HashMap iteration, which is unspecified.
     */
    public String[] getFieldNames() {
        return comparisons.keySet().toArray(new String[comparisons.keySet().size()]);
    }

    public Query2 whereEquals(String field, Object value) {
        comparisons.put(field, new FieldComparison(Comparison.EQ, value));
        return this;
    }

    private Query2 whereFullText(String field, Object values) {
        comparisons.put(field, new FieldComparison(Comparison.FULLTEXT, values));
        return this;
    }

    public enum Comparison {
        EQ,
        NEQ,
        GT,
        GTE,
        LT,
        FULLTEXT,
        LTE
    }

    public class FieldComparison {
        private Comparison comparison;
        private Object value;

        public FieldComparison(Comparison c, Object v) {
            comparison = c;
            value = v;
        }

        public Comparison getComparison() {
            return comparison;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "FieldComparison{" +
                    "comparison=" + comparison +
                    ", value=" + value +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Query{" +
                "query=" + comparisons +
                '}';
    }
}
