/*
 * Holds an index's type, name and field list; computeKey hashes only the type joined with the
 * bracketed field list, so two definitions that differ only by name get the same key.
 */
package com.belritra.scandium.datastorage.database;

import com.belritra.scandium.hash.HashUtils;

import java.util.Arrays;

public class IndexDefinition {
    private final String type;
    private final String name;
    private final String[] fields;

    public IndexDefinition(String type, String name, String[] fields) {
        this.type = type;
        this.name = name;
        this.fields = fields;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String[] getFields() {
        return fields;
    }

    /**
     * Example: type "json" with fields {"a","b"} passes "json[a, b]" to HashUtils.md5; a null
     * array gives "jsonnull", and changing an element of the array returned by getFields changes
     * the key.
     */
    public String computeKey() {
        return HashUtils.md5(type + Arrays.toString(fields));
    }

    @Override
    public String toString() {
        return "Index{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", fields=" + Arrays.toString(fields) +
                '}';
    }

}
