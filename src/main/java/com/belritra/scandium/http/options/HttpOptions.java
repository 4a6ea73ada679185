/*
 * Holds the options of one HTTP request as Gson parses them from JSON, keyed by the annotated
 * names, and hands them to the request builder through getters. For files, params and headers the
 * getters substitute empty maps, so they never return null.
 */
package com.belritra.scandium.http.options;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HttpOptions {

    @SerializedName("method")
    private String method = "GET";

    @SerializedName("url")
    private String url;

    @SerializedName("payload")
    private String payload;

    @SerializedName("binaryFile")
    private String binaryFile;

    @SerializedName("files")
    private Map<String, String> files;

    @SerializedName("params")
    private Map<Object, Object> params;

    @SerializedName("formData")
    private Map<Object, Object> formData;

    @SerializedName("headers")
    private Map<String, String> headers;

    @SerializedName("timeout")
    private Integer timeout;

    @SerializedName("connectionTimeout")
    private Integer connectionTimeout;

    @SerializedName("maxRetries")
    private Integer maxRetries;

    @SerializedName("retryInterval")
    private Integer retryInterval;

    @SerializedName("retryStatusCodes")
    private String[] retryStatusCodes;

    @SerializedName("tag")
    private String tag;

    /**
     * A primitive, so a missing key or an explicit JSON null both leave it false.
     */
    @SerializedName("deferred")
    private boolean deferred = false;

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getPayload() {
        return payload;
    }

    public String getBinaryFile() {
        return binaryFile;
    }

    public Map<String, String> getFiles() {
        // When files is absent, each call builds a fresh empty map and never stores it, so any
        // entries put into it are lost.
        return files == null ? new HashMap<>() : files;
    }

    public Map<Object, Object> getParams() {
        return params == null ? new HashMap<>() : params;
    }

    public Map<Object, Object> getFormData() {
        // Unlike files, params and headers, form data comes back as null when the key is absent.
        return formData;
    }

    public Map<String, String> getHeaders() {
        return headers == null ? new HashMap<>() : headers;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public boolean isDeferred() {
        return deferred;
    }

    public Integer getMaxRetries() {
        return maxRetries;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public String[] getRetryStatusCodes() {
        return retryStatusCodes;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Omits payload, binaryFile and formData, and labels files as "file".
        return "HttpOptions{" +
                "method='" + method + '\'' +
                ", url='" + url + '\'' +
                ", file=" + files +
                ", params=" + params +
                ", headers=" + headers +
                ", timeout=" + timeout +
                ", connectionTimeout=" + connectionTimeout +
                ", deferred=" + deferred +
                ", maxRetries=" + maxRetries +
                ", retryInterval=" + retryInterval +
                ", retryStatusCodes=" + Arrays.toString(retryStatusCodes) +
                ", tag=" + tag +
                '}';
    }
}
