package com.belritra.scandium.net;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public abstract class Request {

    /**
     * Not annotated but not transient, so Gson still writes it under its field name.
     */
    protected long totalBytesTransferred;

    @SerializedName("maxRetries")
    private Integer maxRetries;

    @SerializedName("retryInterval")
    private Integer retryInterval;

    @SerializedName("retryStatusCodes")
    private String[] retryStatusCodes;

    @SerializedName("tag")
    private String tag;

    public Request(Integer maxRetries, Integer retryInterval, String[] retryStatusCodes, String tag) {
        this.maxRetries = maxRetries;
        this.retryInterval = retryInterval;
        this.retryStatusCodes = retryStatusCodes;
        this.tag = tag;
        this.totalBytesTransferred = 0;
    }

    public Integer getMaxRetries() {
        // A missing maxRetries, as after parsing JSON without it, means no retries.
        return maxRetries == null ? 0 : maxRetries;
    }

    public Integer getRetryInterval() {
        // A missing or negative interval falls back to 600; zero is kept as given.
        return (retryInterval == null || retryInterval < 0) ? 600 : retryInterval;
    }

    public String[] getRetryStatusCodes() {
        // May be null when the field was absent from the JSON.
        return retryStatusCodes;
    }

    public String getTag() {
        return tag;
    }

    public abstract String getCurlRepresentation();

    /**
     * Method that can be called to persist any associated file resource before actually sending the request
     * over the network.
     *
     * @param destinationFile The file where the associated resource should be stored (internally)
     */
    public abstract void persistResources(File destinationFile);


    /**
     * Method that can be called to erase any resources referenced by the request from disk.
     *
     * @param destinationFile The file where the associated resource should be stored (internally)
     */
    public abstract void wipeResources(File destinationFile);

    public long getTotalBytesTransferred() {
        return totalBytesTransferred;
    }

    public void setTotalBytesTransferred(long totalBytesTransferred) {
        this.totalBytesTransferred = totalBytesTransferred;
    }
}
