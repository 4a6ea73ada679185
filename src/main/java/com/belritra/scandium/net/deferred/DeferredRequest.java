/*
 * Record of one queued request in the deferred system. It wraps a Request with an id, a lifecycle
 * state, timestamps, a retry count, the last failure and a tag. The first constructor builds a
 * fresh PENDING entry, and the second rebuilds one from stored column values. toContentValues
 * flattens the record back into columns. Gson serializes only the non-transient fields, so
 * belritraInternal and the native ErrorInfo survive storage only through ContentValues.
 */
package com.belritra.scandium.net.deferred;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.hash.HashUtils;
import com.belritra.scandium.net.Request;
import com.belritra.scandium.net.Response;
import com.belritra.scandium.net.http.HttpRequest;

import java.util.Date;

public class DeferredRequest {

    @SerializedName("id")
    private String id;

    @SerializedName("request")
    private Request request;

    @SerializedName("response")
    private Response response;

    @SerializedName("state")
    private RequestState state;

    @SerializedName("createdAt")
    private Date createdAt;

    @SerializedName("startAt")
    private Date startAt;

    @SerializedName("lastStateChangedAt")
    private Date lastStateChangedAt;

    @SerializedName("retries")
    private Integer retries;

    @SerializedName("lastFail")
    private LastFail lastFail;

    @SerializedName("tag")
    private String tag;

    /**
     * Transient keeps this flag out of Gson JSON. It is persisted only by toContentValues and
     * restored by the second constructor.
     */
    private transient boolean belritraInternal;

    /**
     * States are stored with name() and parsed back with valueOf, so renaming a constant makes
     * older stored rows throw IllegalArgumentException when rebuilt.
     */
    public enum RequestState {
        PENDING,
        COMPLETED,
        INTERRUPTED,
        FAILED,
        CANCELED
    }

    /**
     * Non-static inner class describing the most recent failure. The message and payload are
     * copied out for JSON, while the ErrorInfo itself is kept only in memory.
     */
    public class LastFail {

        @SerializedName("response")
        private final Response response;

        private final transient ErrorInfo nativeError;

        @SerializedName("reason")
        private final String reason;

        @SerializedName("error")
        private final Object error;

        @SerializedName("failedAt")
        private final Date failedAt;

        public LastFail(ErrorInfo nativeError, Response response, Date failedAt) {
            // A null ErrorInfo leaves reason and error null, but the response and failure time are
            // still kept.
            this.reason = nativeError != null ? nativeError.getMessage() : null;
            this.error = nativeError != null ? nativeError.getPayload() : null;
            this.nativeError = nativeError;
            this.response = response;
            this.failedAt = failedAt;
        }

        public Response getResponse() {
            return response;
        }

        public String getReason() {
            return reason;
        }

        public ErrorInfo getNativeError() {
            return nativeError;
        }

        public Date getFailedAt() {
            return failedAt;
        }

        @Override
        public String toString() {
            return "LastFail{" +
                    "response=" + response +
                    ", reason='" + reason + '\'' +
                    ", error=" + error +
                    ", failedAt=" + failedAt +
                    '}';
        }
    }

    /**
     * New entries start PENDING with zero retries. startAt and lastStateChangedAt point at the
     * very same Date object as createdAt until a setter replaces them.
     */
    public DeferredRequest(String id, Request request) {
        this.id = id;
        this.request = request;
        this.state = RequestState.PENDING;
        this.createdAt = new Date();
        this.startAt = createdAt;
        this.lastStateChangedAt = this.createdAt;
        this.retries = 0;
        // The tag is copied once from the request, so it does not follow later changes on the
        // request.
        this.tag = request.getTag();
        this.belritraInternal = false;

        // Only HttpRequest instances are checked; HashUtils decides from the URL whether the flag
        // is set, and every other request type stays false.
        if (request instanceof HttpRequest) {
            this.belritraInternal = HashUtils.isEmailOrEventUrl(((HttpRequest) request).getUrl());
        }

    }

    /**
     * Rebuilds from stored values, with all times given as epoch milliseconds. A startAt of zero
     * or less leaves startAt null, and a failedAt of zero or less leaves lastFail null. For
     * example, failedAt 0 means no failure was recorded, even if errorInfo is given.
     */
    public DeferredRequest(String id, Request request, Response response, String state,
                           long createdAt, long startAt, long lastStateChangedAt, long failedAt, int retries,
                           ErrorInfo errorInfo, Response errorResponse, String tag, boolean belritraInternal) {
        this.id = id;
        this.request = request;
        this.response = response;
        this.state = RequestState.valueOf(state);
        this.createdAt = new Date(createdAt);
        this.lastStateChangedAt = new Date(lastStateChangedAt);

        if (startAt > 0) {
            this.startAt = new Date(startAt);
        }

        if (failedAt > 0) {
            this.lastFail = new LastFail(errorInfo, errorResponse, new Date(failedAt));
        }

        this.retries = retries;
        this.tag = tag;
        this.belritraInternal = belritraInternal;
    }

    public String getId() {
        return id;
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public RequestState getState() {
        return state;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getStartAt() {
        return startAt;
    }

    public Date getLastStateChangedAt() {
        return lastStateChangedAt;
    }

    public Integer getRetries() {
        return retries;
    }

    public LastFail getLastFail() {
        return lastFail;
    }

    public String getTag() {
        return tag;
    }

    public void setState(RequestState state) {
        this.state = state;
    }

    public void setLastStateChangedAt(Date lastStateChangedAt) {
        this.lastStateChangedAt = lastStateChangedAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    /**
     * Unboxes, increments and reboxes the Integer count; the first retry turns 0 into 1.
     */
    public void incrementRetries() {
        ++this.retries;
    }

    /**
     * Flattens the record for storage: dates become epoch milliseconds, the state becomes its enum
     * name, and the request and response become Gson JSON. Failure columns are written only when
     * lastFail is set.
     */
    public ContentValues toContentValues() {

        final Gson gson = new Gson();
        final ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("state", state.name());
        values.put("createdAt", createdAt.getTime());
        values.put("startAt", startAt.getTime());
        values.put("stateChangedAt", lastStateChangedAt.getTime());
        values.put("retries", retries);
        values.put("tag", tag);
        // These go through the getters' defaults: a null maxRetries is stored as 0, and a null or
        // negative retryInterval such as -5 is stored as 600.
        values.put("maxRetries", request.getMaxRetries());
        values.put("retryInterval", request.getRetryInterval());
        // Gson's toJson(Object) serializes by the runtime class, so fields of the concrete request
        // subclass are included.
        values.put("request", gson.toJson(request));

        if (response != null) {

            values.put("response", gson.toJson(response));
        }

        if (lastFail != null) {

            values.put("failedAt", lastFail.failedAt.getTime());
            // Stores the whole native ErrorInfo as JSON rather than the reason string held in
            // LastFail.
            values.put("lastFailReason", gson.toJson(lastFail.getNativeError()));
            values.put("lastFailResponse", gson.toJson(lastFail.response));
        }

        values.put("belritraInternal", belritraInternal);

        return values;

    }


    @Override
    public String toString() {
        return "DeferredFtpRequest{" +
                "id='" + id + '\'' +
                ", request=" + request +
                ", response=" + response +
                ", state=" + state +
                ", createdAt=" + createdAt +
                ", startAt=" + startAt +
                ", lastStateChangedAt=" + lastStateChangedAt +
                ", retries=" + retries +
                ", lastFail=" + lastFail +
                ", tag=" + tag +
                '}';
    }


}
