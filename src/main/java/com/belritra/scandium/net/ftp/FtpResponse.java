/*
 * Adds the listed or transferred files to a status-code response; the array is stored and returned
 * as given.
 */
package com.belritra.scandium.net.ftp;

import com.belritra.scandium.net.Response;

public class FtpResponse extends Response {

    protected FtpFile[] files;

    public FtpResponse(int statusCode, FtpFile[] files) {
        super(statusCode);
        this.files = files;
    }

    public FtpFile[] getFiles() {
        return this.files;
    }
}
