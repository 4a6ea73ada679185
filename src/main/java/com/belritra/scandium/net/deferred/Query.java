package com.belritra.scandium.net.deferred;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper for queries against deferred requests.
 * <p>
 * Queries may be built by other objects.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Query implements Cloneable {
    /**
     * A list of the fields that can be queried
     */
    final public static String[] AVAILABLE_FIELDS = {"id", "state", "createdAt", "startAt", "stateChangedAt", "failedAt", "retries", "maxRetries", "retryInterval", "tag"};

    /**
     * Class for Queries that have unsupported fields
     */
    public static class InvalidQueryException extends Exception {
        public InvalidQueryException(String message) {
            super(message);
        }
    }

    /**
     * Companion function used to deserialize a Query from a JSON
     *
     * @param json The json to be deserialized into a Query
     * @return A Query built from the JSON values
     * @throws InvalidQueryException if the JSON is invalid or includes fields or operators that are not supported
     */
    @SuppressWarnings({"unchecked"})
    public static Query createQueryFromJson(String json) throws InvalidQueryException {
        // The expected shape is an object of fields, each holding an object of operators.
        // {"retries": {"$gte": 2, "$lt": 5}} adds GTE and LT conditions on retries. Gson yields
        // JSON numbers as Double, so 2 arrives as 2.0.
        Gson gson = new Gson();
        Map<String, Object> queryMap;
        try {
            queryMap = gson.fromJson(json, Map.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new InvalidQueryException("Invalid json");
        }

        if (queryMap == null) {
            throw new InvalidQueryException("Invalid json");
        }

        Query query = new Query();

        Set<String> fields = queryMap.keySet();
        // Only these top-level keys are checked against AVAILABLE_FIELDS. The builder methods
        // accept any field name.
        for (String field : fields) {
            // Get query for field
            if (!Arrays.asList(AVAILABLE_FIELDS).contains(field)) {
                throw new InvalidQueryException(String.format(Locale.US, "`%s` field is not supported", field));
            }

            Object obj = queryMap.get(field);

            if (!(obj instanceof Map)) {
                throw new InvalidQueryException("Expecting object with object properties.");
            }
            Map objectProperties = (Map) obj;

            Set<String> operations = objectProperties.keySet();
            for (String operation : operations) {
                switch (operation) {
                    case "$eq":
                        query.eq(field, objectProperties.get(operation));
                        break;

                    case "$neq":
                        query.neq(field, objectProperties.get(operation));
                        break;

                    // The value is typed Object, so in(String, Object) is chosen. A JSON array
                    // arrives as one List and is stored as a single value; $nin works the same
                    // way.
                    case "$in":
                        query.in(field, objectProperties.get(operation));
                        break;

                    case "$nin":
                        query.nin(field, objectProperties.get(operation));
                        break;

                    case "$gt":
                        query.gt(field, objectProperties.get(operation));
                        break;

                    case "$gte":
                        query.gte(field, objectProperties.get(operation));
                        break;

                    case "$lt":
                        query.lt(field, objectProperties.get(operation));
                        break;

                    case "$lte":
                        query.lte(field, objectProperties.get(operation));
                        break;

                    default:
                        // An unknown operator aborts the whole parse, and conditions already added
                        // for earlier keys are dropped along with the partial query.
                        throw new InvalidQueryException(String.format(Locale.US, "`%s` operator is not supported", operation));
                }
            }
        }
        return query;
    }

    /**
     * Conditions enum
     */
    public enum Comparison {
        EQ,
        NEQ,
        IN,
        NIN,
        GT,
        GTE,
        LT,
        LTE
    }

    /**
     * Map of conditions that compose the query
     */
    private Map<String, HashMap<Comparison, ArrayList<Object>>> conditions;

    /**
     * Constructor.
     */
    public Query() {
        // Maps each field to its comparisons and each comparison to its values. Repeated calls
        // append, so eq("tag", a) followed by eq("tag", b) gives tag -> EQ -> [a, b].
        this.conditions = new HashMap<>();
    }

    /**
     * Adds an EQ condition for a field to the query.
     *
     * @param field The field to compare.
     * @param value The value to compare the field to.
     */
    public void eq(String field, Object value) {
        this.addCondition(Comparison.EQ, field, value);
    }

    /**
     * Adds an NEQ condition for a field to the query.
     *
     * @param field The field to compare.
     * @param value The value to compare the field to.
     */
    public void neq(String field, Object value) {
        this.addCondition(Comparison.NEQ, field, value);
    }

    /**
     * Adds an IN condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void in(String field, String[] values) {
        // Arrays.asList wraps the array, so the whole list is stored as one value, not one value
        // per element. A null array throws NullPointerException.
        this.addCondition(Comparison.IN, field, Arrays.asList(values));
    }

    /**
     * Adds an IN condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void in(String field, Object values) {
        this.addCondition(Comparison.IN, field, values);
    }

    /**
     * Adds an NIN condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void nin(String field, String[] values) {
        this.addCondition(Comparison.NIN, field, Arrays.asList(values));
    }

    /**
     * Adds an NIN condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void nin(String field, Object values) {
        this.addCondition(Comparison.NIN, field, values);
    }

    /**
     * Adds an GT condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void gt(String field, Object values) {
        this.addCondition(Comparison.GT, field, values);
    }

    /**
     * Adds an GTE condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void gte(String field, Object values) {
        this.addCondition(Comparison.GTE, field, values);
    }

    /**
     * Adds an LT condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void lt(String field, Object values) {
        this.addCondition(Comparison.LT, field, values);
    }

    /**
     * Adds an LTE condition for a field to the query.
     *
     * @param field  The field to compare.
     * @param values The values to compare the field to.
     */
    public void lte(String field, Object values) {
        this.addCondition(Comparison.LTE, field, values);
    }

    /**
     * Getter for the query's empty state.
     *
     * @return true when no conditions are set, false otherwise.
     */
    public boolean isEmpty() {
        return this.conditions.isEmpty();
    }

    /**
     * Getter for all query fields.
     *
     * @return a set with the field ids used in the query.
     */
    public Set<String> getFields() {
        // Returns the live key set, so removing a field through it also removes that field's
        // conditions from this query.
        return this.conditions.keySet();
    }

    /**
     * Getter for comparisons per field.
     *
     * @param field The field by name.
     * @return The map of comparisons against field arrays of values.
     */
    public HashMap<Comparison, ArrayList<Object>> getComparisons(String field) {
        // Returns the live inner map, or null for a field with no conditions.
        return this.conditions.get(field);
    }

    /**
     * Helper method for cloning the query object
     *
     * @return a cloned copy of the instance
     */
    @Override
    @SuppressWarnings("unchecked")
    public Query clone() {
        // The maps and value lists are copied, so adding a condition to the clone leaves the
        // original unchanged. The value objects inside the lists are shared with the original.
        Query theClone = new Query();
        for (Map.Entry<String, HashMap<Comparison, ArrayList<Object>>> entry : this.conditions.entrySet()) {
            theClone.conditions.put(entry.getKey(), new HashMap<Comparison, ArrayList<Object>>());
            for (Map.Entry<Comparison, ArrayList<Object>> comparisonEntry : entry.getValue().entrySet()) {
                theClone.conditions.get(entry.getKey()).put(comparisonEntry.getKey(), (ArrayList<Object>) comparisonEntry.getValue().clone());
            }
        }
        return theClone;
    }

    /**
     * Helper method for adding a condition to a field in the query.
     *
     * @param comparison The new condition.
     * @param field      The field to compare.
     * @param value      The value to compare the field to.
     */
    private void addCondition(Comparison comparison, String field, Object value) {
        HashMap<Comparison, ArrayList<Object>> fieldConditions;

        // Add field to list
        if (!this.conditions.containsKey(field)) {
            fieldConditions = new HashMap<>();
            this.conditions.put(field, fieldConditions);
        } else {
            fieldConditions = this.conditions.get(field);
        }

        // Add condition to field
        ArrayList<Object> values;
        if (!fieldConditions.containsKey(comparison)) {
            values = new ArrayList<>();
            fieldConditions.put(comparison, values);
        } else {
            values = fieldConditions.get(comparison);
        }

        // Add value to the new condition
        values.add(value);
    }
}
