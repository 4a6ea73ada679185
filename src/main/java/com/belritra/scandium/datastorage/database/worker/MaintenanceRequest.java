/*
 * Gson model of one entry in the JSON array from "_requests": a timestamp "ts", an action
 * "request" and an optional "payload" of document ids. The fields are only read, never set in
 * code.
 */
package com.belritra.scandium.datastorage.database.worker;

import com.google.gson.annotations.SerializedName;

class MaintenanceRequest {

    @SerializedName("ts")
    private long ts;
    @SerializedName("request")
    private RequestType request;
    @SerializedName("payload")
    private Payload payload;

    /**
     * Request timestamp.
     */
    public long getTs() {
        return ts;
    }

    /**
     * Requested server action.
     */
    public RequestType getRequest() {
        return request;
    }

    /**
     * Payload structure depending on request action.
     */
    public Payload getPayload() {
        return payload;
    }

    /**
     * processRequests ignores the ids of a PURGE whose payload is null.
     */
    class Payload {
        @SerializedName("ids")
        private String[] ids;

        public String[] getIds() {
            return ids;
        }
    }

    /**
     * Gson maps an unknown action string to null, which processRequests neither purges nor treats
     * as a reset.
     */
    public enum RequestType {
        PURGE,
        RECREATE_DATABASE
    }

    @Override
    public String toString() {
        return "MaintenanceRequest{" +
                "ts=" + ts +
                ", request='" + request + '\'' +
                ", payload=" + payload +
                '}';
    }
}
