/*
 * Renames a remote entry in two steps: change into the directory part of the remote path, then
 * rename the bare file name to the new name inside it. The result is one FtpFile with the new
 * name, size 0 and type UNKNOWN, because the renamed entry is never inspected. Missing inputs are
 * checked in order, so a request lacking both the remote path and the new name reports
 * FTP_NO_REMOTE_PATH.
 */
package com.belritra.scandium.net.ftp.operation;

import android.util.Log;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.ftp.FtpFile;
import com.belritra.scandium.net.ftp.FtpRequest;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

public class RenameFtpOperation extends FtpOperation {

    protected RenameFtpOperation(FtpRequest request, RequestCallback callback, String filePath) {
        super(request, callback, filePath);
    }

    @Override
    public void execute(FTPClient client) {
        if ((getRequest().getRemoteFilePath() != null) && (getRequest().getNewFileName() != null)) {
            try {
                Log.i("RenameFtpOperation", "renameFile " + getRequest().getRemoteFilePath() + " to " + getRequest().getNewFileName());
                String remoteFilePath = getRequest().getRemoteFileDirectory();
                String fileName = getRequest().getRemoteFileName();
                // An empty directory part skips the change of directory, and the rename then runs
                // in whatever the current working directory is.
                if ((remoteFilePath.length() != 0) && !client.changeWorkingDirectory(remoteFilePath)) {
                    failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_CD_FAILED));
                } else {
                    Log.i("RenameFtpOperation", "successfully switched directory");
                    // The new name is passed unchanged, so the server resolves it relative to the
                    // working directory set above.
                    if (client.rename(fileName, getRequest().getNewFileName())) {
                        Log.i("RenameFtpOperation", "successfully renamed " + fileName);
                        completeWithFiles(new FtpFile(getRequest().getNewFileName(), 0, FtpFile.Type.UNKNOWN, null));
                    } else {
                        failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_RENAME_FAILED));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_RENAME_FAILED, e.getMessage()));
            }
        } else if (getRequest().getRemoteFilePath() == null) {
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_REMOTE_PATH));
        } else {
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_NEW_NAME));
        }
    }

}
