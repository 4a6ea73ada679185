/*
 * Models a sync schema as named entities plus table, key, owner and enabled settings at the top
 * level; each entity holds attributes, indexes and an optional SyncMode. Entities are registered
 * with addEntity and then filled by addAttribute and addIndex, which look the entity up by name,
 * so an entity must be added before its attributes or indexes. digest hashes the concatenation of
 * each entity's own HashUtils.sha1 digest, while equals and hashCode compare every field and walk
 * the nested maps. The nested classes are inner classes, so each instance keeps a reference to its
 * SyncSchema and calls that schema's objectsEqual helper.
 */
package com.belritra.scandium.datastorage.sync;

import com.belritra.scandium.hash.HashUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
    This class holds the schema for the whole DB and a particular sync configuration for that Schema
 */
public class SyncSchema implements Serializable {

    private String name;
    private String table;
    private String key;
    private String owner;
    /**
     * The map is keyed by the name given to addEntity, and it is the only input to the schema
     * digest.
     */
    private Map<String, Entity> entities;

    private boolean enabled = false;

    public SyncSchema(String name, String table, String key, String owner, boolean enabled) {
        this.name = name;
        this.table = table;
        this.key = key;
        this.owner = owner;
        this.entities = new HashMap<>();
        this.enabled = enabled;
    }

    /**
     * A name/value pair stored per entity and keyed by its name; as a serializable inner class it
     * is serialized together with its enclosing SyncSchema.
     */
    public class Attribute implements Serializable {
        private String name;
        private String value;

        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // This is a 37-based fold that counts null as 0: for name "a" and value null, 37*1+97
            // = 134, then 37*134+0 = 4958.
            final int prime = 37;
            int hashCode = 1;
            hashCode = prime * hashCode + ((name == null) ? 0 : name.hashCode());
            hashCode = prime * hashCode + ((value == null) ? 0 : value.hashCode());
            return hashCode;
        }

        /**
         * Uses getClass rather than instanceof, so only exact Attribute instances match; name and
         * value are compared through the null-tolerant objectsEqual.
         */
        @Override
        public boolean equals(Object actuallyEquals) {
            if (this == actuallyEquals) {
                return true;
            }

            if (actuallyEquals == null) {
                return false;
            }

            if (getClass() != actuallyEquals.getClass()) {
                return false;
            }

            final Attribute attributeObj = (Attribute) actuallyEquals;

            if (!objectsEqual(this.name, attributeObj.name)) {
                return false;
            }

            if (!objectsEqual(this.value, attributeObj.value)) {
                return false;
            }

            return true;
        }
    }

    /**
     * A named index over an ordered field list; the order of the fields matters for equals,
     * hashCode and the entity digest.
     */
    public class SchemaIndex implements Serializable {
        private String name;
        private String [] fields;

        public SchemaIndex(String name, String [] fields) {
            this.name = name;
            this.fields = fields;
        }

        public String getName() {
            return name;
        }

        public String[] getFields() {
            return fields;
        }

        @Override
        public int hashCode() {
            final int prime = 37;
            int hashCode = 1;
            hashCode = prime * hashCode + ((name == null) ? 0 : name.hashCode());
            // Arrays.hashCode hashes by element content, which matches the element-wise
            // Arrays.equals used in equals, so indexes with equal field arrays in the same order
            // share a hash.
            hashCode = prime * hashCode + ((fields != null) ? Arrays.hashCode(fields) : 0);
            return hashCode;
        }

        @Override
        public boolean equals(Object actuallyEquals) {
            if (this == actuallyEquals) {
                return true;
            }

            if (actuallyEquals == null) {
                return false;
            }

            if (getClass() != actuallyEquals.getClass()) {
                return false;
            }

            final SchemaIndex indexObj = (SchemaIndex) actuallyEquals;

            if (!objectsEqual(this.name, indexObj.name)) {
                return false;
            }

            if (this.fields == null) {
                if (indexObj.fields != null) {
                    return false;
                }
            } else if (!Arrays.equals(this.fields, indexObj.fields)) {
                return false;
            }

            return true;
        }
    }

    /**
     * One synced entity, with a display label, a SyncMode, and maps of attributes and indexes
     * keyed by name that addAttribute and addIndex fill through the enclosing schema. The name has
     * no getter and shows up only through equals, hashCode and digest.
     */
    public class Entity implements Serializable {
        private String name;
        private String label;
        private Map<String, Attribute> attributes;
        private Map<String, SchemaIndex> indexes;
        private SyncMode mode;

        public Entity(String name, String label, SyncMode mode) {
            this.name = name;
            this.label = label;
            this.mode = mode;
            this.attributes = new HashMap<>();
            this.indexes = new HashMap<>();
        }

        public String getLabel() {
            return label;
        }

        public SyncMode getMode() {
            return mode;
        }

        /**
         * Returns the live map, so changes made through it alter digest, equals and hashCode.
         */
        public Map<String, Attribute> getAttributes() {
            return attributes;
        }

        public Map<String, SchemaIndex> getIndexes() {
            return indexes;
        }

        /**
         * Appends, in this order, the name, the label, the mode's describe result when a mode is
         * set, each attribute's name and value, and each index's name with its bracketed fields,
         * then hashes the string. Attributes and indexes are appended in HashMap iteration order,
         * and a null value is appended as "null".
         */
        public String digest() {
            final StringBuilder sb = new StringBuilder();

            sb.append(name).append(label);
            if (mode != null) {
                sb.append(mode.describe());
            }

            for (final Attribute a : getAttributes().values()) {
                sb.append(a.getName()).append(a.getValue());
            }

            for (final SchemaIndex i : getIndexes().values()) {
                sb.append(i.getName()).append(Arrays.toString(i.getFields()));
            }

            return HashUtils.sha1(sb.toString());
        }

        @Override
        public int hashCode() {
            final int prime = 37;
            int hashCode = 1;
            hashCode = prime * hashCode + ((name == null) ? 0 : name.hashCode());
            hashCode = prime * hashCode + ((label == null) ? 0 : label.hashCode());
            // Stays consistent with equals: equal maps give equal Map.hashCode values, and mode
            // uses the same SyncMode hashCode that pairs with its equals.
            hashCode = prime * hashCode + ((mode == null) ? 0 : mode.hashCode());
            hashCode = prime * hashCode + ((attributes == null) ? 0 : attributes.hashCode());
            hashCode = prime * hashCode + ((indexes != null) ? indexes.hashCode() : 0);
            return hashCode;
        }

        @Override
        public boolean equals(Object actuallyEquals) {
            if (this == actuallyEquals) {
                return true;
            }

            if (actuallyEquals == null) {
                return false;
            }

            if (getClass() != actuallyEquals.getClass()) {
                return false;
            }

            final Entity entityObj = (Entity) actuallyEquals;

            if (!objectsEqual(this.name, entityObj.name)) {
                return false;
            }

            if (!objectsEqual(this.label, entityObj.label)) {
                return false;
            }

            // Relies on SyncMode.equals. PullSyncMode, PushSyncMode and PullAndPushSyncMode do not
            // override it, so modes match only when they are the same object, and two entities
            // built with separate but identical modes are unequal.
            if (!objectsEqual(this.mode, entityObj.mode)) {
                return false;
            }

            if (this.attributes == null) {
                if (entityObj.attributes != null) {
                    return false;
                }
            } else {
                // Comparing the key sets first and then each value through objectsEqual gives the
                // same answer as Map.equals, which keeps equals in step with the
                // attributes.hashCode used in hashCode.
                if (!objectsEqual(this.attributes.keySet(), entityObj.attributes.keySet())) {
                    return false;
                }

                for (final String k : this.attributes.keySet()) {
                    if (!objectsEqual(this.attributes.get(k), entityObj.attributes.get(k))) {
                        return false;
                    }
                }
            }

            if (this.indexes == null) {
                if (entityObj.indexes != null) {
                    return false;
                }
            } else {
                if (!objectsEqual(this.indexes.keySet(), entityObj.indexes.keySet())) {
                    return false;
                }

                for (final String k : this.indexes.keySet()) {
                    if (!objectsEqual(this.indexes.get(k), entityObj.indexes.get(k))) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public String getKey() {
        return key;
    }

    public String getOwner() {
        return owner;
    }

    public Map<String, Entity> getEntities() {
        return entities;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Replaces any entity already stored under this name and discards its attributes and indexes.
     */
    public void addEntity(String name, String label, SyncMode mode) {
        this.entities.put(name, new Entity(name, label, mode));
    }

    /**
     * Throws NullPointerException when no entity named entityName was added; an attribute with an
     * existing name replaces the old one.
     */
    public void addAttribute(String entityName, String name, String value) {
        this.entities.get(entityName).attributes.put(name, new Attribute(name, value));
    }

    /**
     * Follows the same lookup rule as addAttribute: the entity must already exist, and a repeated
     * index name replaces the earlier index.
     */
    public void addIndex(String entityName, String name, String[] fields) {
        this.entities.get(entityName).indexes.put(name, new SchemaIndex(name, fields));
    }

    /**
     * Builds up the digest for this particular schema computing the digests for the entities and
     * adding the result.
     * @return  the resulting digest
     */
    public String digest() {
        // Only the entities feed the digest, so name, table, key, owner and enabled do not change
        // it. Entity digests are joined in HashMap iteration order, and with no entities sb stays
        // empty before hashing.
        final StringBuilder sb = new StringBuilder();

        for (final Entity e : entities.values()) {
            sb.append(e.digest());
        }

        return HashUtils.sha1(sb.toString());
    }

    @Override
    public int hashCode() {
        // enabled contributes 1 or 0, and entities contributes Map.hashCode, which depends on
        // every entity's own hashCode and so on its mode.
        final int prime = 31;
        int hashCode = 1;
        hashCode = prime * hashCode + ((name == null) ? 0 : name.hashCode());
        hashCode = prime * hashCode + ((table == null) ? 0 : table.hashCode());
        hashCode = prime * hashCode + ((key == null) ? 0 : key.hashCode());
        hashCode = prime * hashCode + ((owner == null) ? 0 : owner.hashCode());
        hashCode = prime * hashCode + ((entities == null) ? 0 : entities.hashCode());
        hashCode = prime * hashCode + (this.enabled ? 1 : 0);
        return hashCode;
    }

    @Override
    public boolean equals(Object actuallyEquals) {
        if (this == actuallyEquals) {
            return true;
        }

        if (actuallyEquals == null) {
            return false;
        }

        if (getClass() != actuallyEquals.getClass()) {
            return false;
        }

        final SyncSchema syncSchemaObj = (SyncSchema) actuallyEquals;

        if (!objectsEqual(this.name, syncSchemaObj.name)) {
            return false;
        }

        if (!objectsEqual(this.table, syncSchemaObj.table)) {
            return false;
        }

        if (!objectsEqual(this.key, syncSchemaObj.key)) {
            return false;
        }

        if (!objectsEqual(this.owner, syncSchemaObj.owner)) {
            return false;
        }

        if (this.entities == null) {
            if (syncSchemaObj.entities != null) {
                return false;
            }
        } else {
            // Uses the same key-set-then-values walk as Entity.equals, which is equivalent to
            // Map.equals on the entity maps.
            if (!objectsEqual(this.entities.keySet(), syncSchemaObj.entities.keySet())) {
                return false;
            }

            for (final String k : this.entities.keySet()) {
                if (!objectsEqual(this.entities.get(k), syncSchemaObj.entities.get(k))) {
                    return false;
                }
            }
        }

        return this.enabled == syncSchemaObj.enabled;
    }

    /**
     * Null-ish parameters can be compared, checking either if both are null or if not if they are
     * equals (as defined by their class)
     * @param o1 first object to compare
     * @param o2 second object to compare
     * @return true if o1 and o2 are considered equivalents, false otherwise
     */
    private boolean objectsEqual(Object o1, Object o2) {
        return (o1 == null ? o2 == null : o1.equals(o2));
    }

}
