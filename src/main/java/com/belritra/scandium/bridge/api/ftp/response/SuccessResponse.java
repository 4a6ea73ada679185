/*
 * Holds an array of FTP file entries that Gson serializes under the key "files", and prints them
 * element by element in toString.
 */
package com.belritra.scandium.bridge.api.ftp.response;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.ftp.FtpFile;
import com.belritra.scandium.marker.Marker2;

public class SuccessResponse implements Marker2 {
    @SerializedName("files")
    private FtpFile[] files;

    public SuccessResponse(FtpFile[] files) {
        this.files = files;
    }

    @Override
    public String toString() {
        return "SuccessResponse{" +
                "files=" + java.util.Arrays.toString(files) +
                '}';
    }
}
