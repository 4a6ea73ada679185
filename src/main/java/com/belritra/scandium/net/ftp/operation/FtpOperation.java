/*
 * Base for one FTP request run against a connected Apache Commons Net FTPClient. createOperation
 * picks the subclass from the request type. execute sends the commands and records one outcome
 * through completeWithFiles, interruptWithBytes or failWith, and each of these clears the other
 * two. invokeCallback then reports that outcome to the RequestCallback, so it must run after
 * execute; called earlier, it finds nothing recorded and calls onError with null.
 */
package com.belritra.scandium.net.ftp.operation;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.ftp.FtpFile;
import com.belritra.scandium.net.ftp.FtpRequest;
import com.belritra.scandium.net.ftp.FtpResponse;

import org.apache.commons.net.ftp.FTPClient;

import java.net.SocketException;

public abstract class FtpOperation {

    private final FtpRequest request;
    private final RequestCallback callback;
    private final String filePath;
    private FtpResponse response = null;
    private long transferredBytes = 0;
    private ErrorInfo error = null;

    /**
     * The local directory is made to end in '/', so subclasses can append a name to it directly:
     * "/data/files" becomes "/data/files/". A null filePath throws NullPointerException here.
     */
    protected FtpOperation(FtpRequest request, RequestCallback callback, String filePath) {
        this.request = request;
        this.callback = callback;
        if (!filePath.endsWith("/")) {
            this.filePath = filePath + "/";
        } else {
            this.filePath = filePath;
        }
    }

    public static FtpOperation createOperation(FtpRequest request, RequestCallback callback, String filePath) {
        FtpOperation operation = null;
        // A null type returns null, so callers must check the result.
        if (request.getType() != null) {
            switch (request.getType()) {
                case LIST:
                    operation = new ListFtpOperation(request, callback, filePath);
                    break;
                case DELETE:
                    operation = new DeleteFtpOperation(request, callback, filePath);
                    break;
                case RENAME:
                    operation = new RenameFtpOperation(request, callback, filePath);
                    break;
                case MKDIR:
                    operation = new MkDirFtpOperation(request, callback, filePath);
                    break;
                case STORE:
                    operation = new StoreFtpOperation(request, callback, filePath);
                    break;
                case RETRIEVE:
                    operation = new RetrieveFtpOperation(request, callback, filePath);
                    break;
            }
        }
        return operation;
    }

    public abstract void execute(FTPClient client) throws SocketException;

    /**
     * Success wins over a partial transfer, and a partial transfer wins over an error.
     * interruptWithBytes(0) leaves the response null and the byte count at 0, so that case reaches
     * onError with a null error.
     */
    public void invokeCallback() {
        if (response != null) {
            callback.onSuccess(response);
        } else if(transferredBytes > 0) {
            // The callback receives the request itself, now carrying how many bytes were
            // transferred.
            getRequest().setTotalBytesTransferred(transferredBytes);
            callback.onInterrupt(getRequest());
        } else {
            callback.onError(error);
        }
    }

    /**
     * Reports the given error directly and ignores any outcome recorded by execute.
     */
    public void invokeErrorCallback(ErrorInfo error) {
        callback.onError(error);
    }

    protected void completeWithFiles(FtpFile... files) {
        // Status 200 is fixed here, whatever reply code the server sent.
        response = new FtpResponse(200, files);
        transferredBytes = 0;
        error = null;
    }

    protected void interruptWithBytes(long transferredBytes) {
        response = null;
        this.transferredBytes = transferredBytes;
        error = null;
    }

    protected void failWith(ErrorInfo error) {
        response = null;
        transferredBytes = 0;
        this.error = error;
    }

    public FtpRequest getRequest() {
        return request;
    }

    public String getFilePath() {
        return filePath;
    }


}
