/*
 * Holds the options of one FTP operation as Gson parses them from JSON, with each field bound to
 * the JSON key named in its annotation. Connection, transfer, retry and tag settings are read back
 * through getters. The boxed types let an absent key show up as null. Only fileType, deferred and
 * secure have default values.
 */
package com.belritra.scandium.ftp.options;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class FtpOptions {

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    /**
     * Null when the key is absent, because no default port is applied here.
     */
    @SerializedName("port")
    private Integer port;

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("serverLanguageCode")
    private String serverLanguageCode;

    /**
     * The default "BINARY" holds only when the JSON omits the key: Gson fills an object built
     * through the implicit no-arg constructor, so the field initializers run first.
     */
    @SerializedName("fileType")
    private String fileType = "BINARY";

    @SerializedName("remoteFilePath")
    private String remoteFilePath;

    @SerializedName("localFilePath")
    private String localFilePath;

    @SerializedName("newFileName")
    private String newFileName;

    @SerializedName("dataTimeout")
    private Integer dataTimeout;

    /**
     * False when the key is absent, but as a boxed Boolean it becomes null if the JSON sends an
     * explicit null.
     */
    @SerializedName("deferred")
    private Boolean deferred = false;

    @SerializedName("secure")
    private Boolean secure = false;

    @SerializedName("maxRetries")
    private Integer maxRetries;

    @SerializedName("retryInterval")
    private Integer retryInterval;

    /**
     * The codes stay strings exactly as sent, and this class does no parsing into numbers.
     */
    @SerializedName("retryStatusCodes")
    private String[] retryStatusCodes;

    @SerializedName("tag")
    private String tag;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Integer getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getServerLanguageCode() {
        return serverLanguageCode;
    }

    public String getFileType() {
        return fileType;
    }

    public String getRemoteFilePath() {
        return remoteFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public Integer getDataTimeout() {
        return dataTimeout;
    }

    public Boolean isDeferred() {
        return  deferred;
    }

    public Boolean isSecure() {
        return secure;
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
        // Prints every field and expands retryStatusCodes with Arrays.toString, but labels
        // remoteFilePath as serverFilePath.
        return "FtpOptions{" +
                "type=" + type +
                ", url='" + url + '\'' +
                ", port=" + port +
                ", username=" + username +
                ", password=" + password +
                ", serverLanguageCode=" + serverLanguageCode +
                ", fileType=" + fileType +
                ", serverFilePath=" + remoteFilePath +
                ", localFilePath=" + localFilePath +
                ", newFileName=" + newFileName +
                ", dataTimeout=" + dataTimeout +
                ", deferred=" + deferred +
                ", secure=" + secure +
                ", maxRetries=" + maxRetries +
                ", retryInterval=" + retryInterval +
                ", retryStatusCodes=" + Arrays.toString(retryStatusCodes) +
                ", tag=" + tag +
                '}';
    }
}
