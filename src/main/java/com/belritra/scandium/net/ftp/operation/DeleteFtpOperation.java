/*
 * Deletes the request's remote path, first as a file and, if the server refuses that, as a
 * directory. Either success completes with an empty file list. A refusal of both, or an
 * IOException, records FTP_DELETE_FAILED without the exception message. A missing remote path
 * fails with FTP_NO_REMOTE_PATH before any command is sent.
 */
package com.belritra.scandium.net.ftp.operation;

import android.util.Log;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.ftp.FtpRequest;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

public class DeleteFtpOperation extends FtpOperation {

    protected DeleteFtpOperation(FtpRequest request, RequestCallback callback, String filePath) {
        super(request, callback, filePath);
    }

    @Override
    public void execute(FTPClient client) {
        if (getRequest().getRemoteFilePath() != null) {
            try {
                Log.i("DeleteFtpOperation", "deleteFile " + getRequest().getRemoteFilePath());
                if (client.deleteFile(getRequest().getRemoteFilePath())) {
                    // No files are passed, so the response carries an empty array.
                    completeWithFiles();
                } else if (client.removeDirectory(getRequest().getRemoteFilePath())) {
                    Log.i("DeleteFtpOperation", "successfully removed directory");
                    completeWithFiles();
                } else {
                    failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_DELETE_FAILED));
                }
            } catch (IOException e) {
                e.printStackTrace();
                failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_DELETE_FAILED));
            }
        } else {
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_REMOTE_PATH));
        }
    }
}
