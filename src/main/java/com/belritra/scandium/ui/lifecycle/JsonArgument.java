/*
 * Pairs a key with a value already turned into JSON text, for passing named arguments. JsonValue
 * does the conversion in its constructors: Gson for markers, lists, maps and non-string error
 * payloads, toString for org.json objects, String.valueOf for ints, and escaping plus quotes for
 * strings. The JsonArgument overloads turn a null value into an empty JsonValue, whose json is
 * null and whose isNull is true.
 */
package com.belritra.scandium.ui.lifecycle;

import com.google.gson.Gson;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.marker.Marker2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArgument {
    public static class JsonValue {
        private String json;
        /**
         * One Gson instance shared by every JsonValue.
         */
        private static Gson gson = new Gson();

        public JsonValue() {
            this.json = null;
        }

        public JsonValue(Marker2 marker) {
            this.json = gson.toJson(marker);
        }

        public JsonValue(List list) {
            this.json = gson.toJson(list);
        }

        public JsonValue(Map map) {
            this.json = gson.toJson(map);
        }

        public JsonValue(int integer) {
            this.json = String.valueOf(integer);
        }

        public JsonValue(JSONObject obj) {
            this.json = obj.toString();
        }

        public JsonValue(JSONArray array) {
            this.json = array.toString();
        }

        /**
         * Escaped and quoted into a JSON string literal: the input a"b becomes "a\"b".
         */
        public JsonValue(String json) {
            this.json = "\"" + org.apache.commons.lang3.StringEscapeUtils.escapeJson(json) + "\"";
        }

        /**
         * A String payload becomes a quoted JSON string as above; any other payload goes through
         * Gson, and a null payload gives the text null.
         */
        public JsonValue(ErrorInfo info) {
            Object payload = info.getPayload();
            if (payload instanceof String) {
                this.json = "\"" + org.apache.commons.lang3.StringEscapeUtils.escapeJson((String) payload) + "\"";
            } else {
                this.json = gson.toJson(payload);
            }
        }

        public boolean isNull() {
            return this.json == null;
        }

        public String getJson() {
            return json;
        }
    }

    private final String key;
    private final JsonValue value;

    /**
     * A key with no value: the stored JsonValue reports isNull.
     */
    public JsonArgument(String key) {
        this(key, new JsonValue());
    }

    public JsonArgument(String key, Marker2 value) {
        this(key, value == null ? new JsonValue() : new JsonValue(value));
    }

    public JsonArgument(String key, List value) {
        this(key, value == null ? new JsonValue() : new JsonValue(value));
    }

    public JsonArgument(String key, Map value) {
        this(key, value == null ? new JsonValue() : new JsonValue(value));
    }

    public JsonArgument(String key, JSONObject value) {
        this(key, value == null ? new JsonValue() : new JsonValue(value));
    }

    public JsonArgument(String key, JSONArray value) {
        this(key, value == null ? new JsonValue() : new JsonValue(value));
    }


    /**
     * No null check is needed because an int always has a value; 0 gives the text 0.
     */
    public JsonArgument(String key, int value) {
        this(key, new JsonValue(value));
    }

    public JsonArgument(String key, String value) {
        this(key, value == null ? new JsonValue() : new JsonValue(value));
    }

    public JsonArgument(String key, ErrorInfo value) {
        this(key, value == null ? new JsonValue() : new JsonValue(value));
    }

    public JsonArgument(String key, JsonValue value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public JsonValue getValue() {
        return value;
    }
}
