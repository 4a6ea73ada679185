package com.belritra.scandium.net.http;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class HttpRequest extends Request {
    @SerializedName("method")
    private String method;

    @SerializedName("url")
    private String url;

    @SerializedName("payload")
    private String payload;

    /**
     * Path of a file sent as the whole body with type application/octet-stream; HttpClientRequest
     * uses it before payload.
     */
    @SerializedName("binaryFile")
    private String binaryFilePath;

    /**
     * Maps form field name to file path; a non-empty map makes HttpClientRequest send a multipart
     * POST regardless of method.
     */
    @SerializedName("files")
    private Map<String, String> filePaths;

    /**
     * Appended to the URL as an encoded query string; an entry with a null value adds only the
     * key, without "=".
     */
    @SerializedName("params")
    private Map<Object, Object> params;

    @SerializedName("formData")
    private Map<Object, Object> formData;

    @SerializedName("headers")
    private Map<String, String> headers;

    /**
     * In seconds; sets read and write timeouts, and also the connect timeout when
     * connectionTimeout is null. Null keeps the client's 15-second defaults.
     */
    @SerializedName("timeout")
    private Integer timeout;

    @SerializedName("connectionTimeout")
    private Integer connectionTimeout;

    private HttpRequest(String method, String url, String payload, String binaryFilePath,
                        Map<String, String> filePaths, Map<Object, Object> params,
                        Map<Object, Object> formData, Map<String, String> headers,
                        Integer timeout, Integer connectionTimeout,
                        Integer maxRetries, Integer retryInterval, String[] retryStatusCodes,
                        String tag) {
        super(maxRetries, retryInterval, retryStatusCodes, tag);
        this.method = method;
        this.url = url;
        this.payload = payload;
        this.binaryFilePath = binaryFilePath;
        this.filePaths = filePaths;
        this.params = params;
        this.formData = formData;
        this.headers = headers;
        this.timeout = timeout;
        this.connectionTimeout = connectionTimeout;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getPayload() {
        return payload;
    }

    public String getBinaryFilePath() {
        return binaryFilePath;
    }

    /**
     * Only a non-empty map counts, so the empty map left by setFilePaths(null) leaves the method
     * unchanged.
     */
    public boolean isFileUpload() {
        return filePaths != null && !filePaths.isEmpty();
    }

    /**
     * Unlike getParams and getHeaders this may return null; HttpClientRequest checks isFileUpload
     * before reading it.
     */
    public Map<String, String> getFilePaths() {
        return filePaths;
    }

    /**
     * A null map yields a new empty map that is not stored, so entries added to it are lost.
     */
    public Map<Object, Object> getParams() {
        return params == null ? new HashMap<Object, Object>() : params;
    }

    /**
     * An empty map is reported as null, so callers only check for null to decide whether form
     * parts exist.
     */
    public Map<Object, Object> getFormData() {
        return formData != null && formData.isEmpty() ? null : formData;
    }

    public Map<String, String> getHeaders() {
        return headers == null ? new HashMap<String, String>() : headers;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public void persistResources(File persistentDirectory) {
        // Persist file paths
        for (Map.Entry<String, String> entry : new HashMap<>(filePaths).entrySet()) {
            File file = copyToTempFile(persistentDirectory, new File(entry.getValue()), entry.getKey());
            // When the source is missing or the copy fails, the entry keeps its original path,
            // which wipeResources then leaves in place.
            if (file != null) {
                filePaths.put(entry.getKey(), file.getAbsolutePath());
            }
        }

        // Persist binary file
        if (binaryFilePath != null) {
            File file = copyToTempFile(persistentDirectory, new File(binaryFilePath), "binaryFile");
            if (file != null) {
                binaryFilePath = file.getAbsolutePath();
            }
        }
    }

    private File copyToTempFile(File destParentDir, File sourceFile, String fileNameSuffix) {
        if (sourceFile.exists()) {
            // Name is "http-", the suffix, "-" and the current milliseconds, e.g. field "avatar"
            // at time 123 gives "http-avatar-123".
            File tmpFile = new File(destParentDir, "http-" + fileNameSuffix + "-" + System.currentTimeMillis());

            try {
                FileUtils.copyFile(sourceFile, tmpFile);
                return tmpFile;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void wipeResources(File persistentDirectory) {
        // Remove file copies
        for (String path : filePaths.values()) {
            // Paths outside the persistent directory are skipped, so original files that were
            // never copied are not deleted.
            if (path.startsWith(persistentDirectory.getAbsolutePath())) {
                FileUtils.deleteQuietly(new File(path));
            }
        }

        // Remove binary file copy
        if (binaryFilePath != null) {
            if (binaryFilePath.startsWith(persistentDirectory.getAbsolutePath())) {
                FileUtils.deleteQuietly(new File(binaryFilePath));
            }
        }
    }

    /**
     * Get the bash curl representation of the http request object.
     * e.g:
     * <code>
     * $ curl -v \
     * -X POST \
     * -H "Content-type: application/json" \
     * -d "{\"client\":\"test\",\"on\":true}" \
     * "http://localhost:3000/api"
     * </code>
     *
     * @return the bash curl formatted string
     */
    @Override
    public String getCurlRepresentation() {
        List<String> parts = new ArrayList<>();
        parts.add("$ curl -v");
        String result;

        if (url == null) {
            result = "$ curl command could not be created";
        } else {
            // Compared case-insensitively; GET or a null method prints no -X, matching curl's
            // default.
            if (method != null && !method.toLowerCase(Locale.US).equals("get")) {
                parts.add("-X " + method);
            }

            if (headers != null) {
                // Cookie is left out of the printed command, but stays in the request.
                for (String key : headers.keySet()) {
                    // The match is case-sensitive, so a header spelled "cookie" is still printed.
                    if (!key.equals("Cookie")) {
                        parts.add("-H \"" + key + ": " + headers.get(key) + "\"");
                    }
                }
            }

            if (payload != null) {
                // Escapes for a double-quoted shell string: the payload {"on":true} becomes
                // {\"on\":true}, and an existing \" becomes \\\", which the shell reads back as
                // \".
                parts.add("-d \"" + payload.replace("\\\"", "\\\\\"").replace("\"", "\\\"") + "\"");
            }

            parts.add("\"" + url + "\"");

            // Joins the parts with a backslash, newline and tab, giving one argument per line as
            // in the example above.
            result = TextUtils.join(" \\\n\t", parts.toArray());
        }

        return result;
    }

    @Override
    public String toString() {
        // Payload and form data are left out of this text.
        return "HttpRequest{" +
                "method=" + method +
                ", url='" + url + '\'' +
                ", binaryFilePath=" + binaryFilePath +
                ", filePaths=" + filePaths +
                ", params=" + params +
                ", headers=" + headers +
                ", timeout=" + timeout +
                ", connectionTimeout=" + connectionTimeout +
                ", maxRetries=" + getMaxRetries() +
                ", retryInterval=" + getRetryInterval() +
                ", retryStatusCodes=" + Arrays.toString(getRetryStatusCodes()) +
                ", tag=" + getTag() +
                '}';
    }

    public static class Builder {
        private String method;
        private String url;
        private String payload;
        private String binaryFilePath;
        private Map<String, String> filePaths;
        private Map<Object, Object> params;
        private Map<Object, Object> formData;
        private Map<String, String> headers;
        private Integer timeout;
        private Integer connectionTimeout;
        private Integer maxRetries;
        private Integer retryInterval;
        private String[] retryStatusCodes;
        private String tag;

        /**
         * Only the method has a default; unset timeouts and retry settings stay null in the built
         * request.
         */
        public Builder() {
            this.method = "GET";
            this.url = null;
            this.payload = null;
            this.binaryFilePath = null;
            this.filePaths = null;
            this.params = null;
            this.formData = null;
            this.headers = null;
            this.timeout = null;
            this.connectionTimeout = null;
            this.maxRetries = null;
            this.retryInterval = null;
            this.retryStatusCodes = null;
            this.tag = null;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setBinaryFilePath(String binaryFilePath) {
            if (binaryFilePath != null) {
                this.binaryFilePath = binaryFilePath.replaceFirst("^file://", "");
            } else {
                this.binaryFilePath = null;
            }
            return this;
        }

        public Builder setFilePaths(Map<String, String> filePaths) {
            // Always allocates a new map, even for null input, so once this is called the built
            // request holds an empty map rather than null. Values are copied with the prefix
            // stripped, so later changes to the caller's map do not reach the request.
            this.filePaths = new HashMap<>();
            if (filePaths != null) {
                for (Map.Entry<String, String> entry : filePaths.entrySet()) {
                    this.filePaths.put(entry.getKey(), entry.getValue().replaceFirst("^file://", ""));
                }
            }
            return this;
        }

        public Builder setParams(Map<Object, Object> params) {
            // Params, form data and headers are kept by reference, so changes to the caller's map
            // after build() show up in the request.
            this.params = params;
            return this;
        }

        public Builder setFormData(Map<Object, Object> formData) {
            this.formData = formData;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setTimeout(Integer timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setConnectionTimeout(Integer connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setMaxRetries(Integer maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setRetryInterval(Integer retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public Builder setRetryStatusCodes(String[] retryStatusCodes) {
            this.retryStatusCodes = retryStatusCodes;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The URL is not checked here; a null or malformed URL is reported when HttpClientRequest
         * builds the call, through onInvalidUrl.
         */
        public HttpRequest build() {
            return new HttpRequest(method, url, payload, binaryFilePath, filePaths, params, formData,
                                   headers, timeout, connectionTimeout, maxRetries, retryInterval, retryStatusCodes,
                                   tag);
        }
    }
}
