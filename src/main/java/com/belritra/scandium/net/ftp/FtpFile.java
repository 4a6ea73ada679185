/*
 * Holds one remote entry (name, size, type and local path), with Gson field names fixed by the
 * annotations so serialized output keeps them even if the fields are renamed; size has no getter.
 */
package com.belritra.scandium.net.ftp;

import com.google.gson.annotations.SerializedName;

public class FtpFile {

    @SerializedName("name")
    private String name;
    @SerializedName("size")
    private long size;
    @SerializedName("type")
    private Type type;
    @SerializedName("localPath")
    private String localPath;

    /**
     * UNKNOWN covers entries that are neither a plain file nor a directory.
     */
    public enum Type {
        UNKNOWN,
        FILE,
        DIRECTORY
    }

    /**
     * All four values are stored as given, with no checks.
     */
    public FtpFile(String name, long size, Type type, String localPath) {
        this.name = name;
        this.size = size;
        this.type = type;
        this.localPath = localPath;
    }

    public String getName() {
        return this.name;
    }

    public Type getType() {
        return this.type;
    }

    public String getLocalPath() {
        return this.localPath;
    }
}
