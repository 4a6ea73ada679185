/*
 * Creates the request's full remote path as a directory. On success it completes with one FtpFile
 * named by the remote file name, with size 0 and type DIRECTORY. A refused command or an
 * IOException fails with FTP_MKDIR_FAILED, and a missing remote path fails with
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

public class MkDirFtpOperation extends FtpOperation {

    protected MkDirFtpOperation(FtpRequest request, RequestCallback callback, String filePath) {
        super(request, callback, filePath);
    }

    @Override
    public void execute(FTPClient client) {
        if (getRequest().getRemoteFilePath() != null) {
            try {
                Log.i("MkDirFtpOperation", "makeDirectory " + getRequest().getRemoteFilePath());
                // The name only labels the result; makeDirectory is given the whole path, not this
                // name.
                String fileName = getRequest().getRemoteFileName();
                if (client.makeDirectory(getRequest().getRemoteFilePath())) {
                    Log.i("MkDirFtpOperation", "successfully created directory");
                    completeWithFiles(new FtpFile(fileName, 0, FtpFile.Type.DIRECTORY, null));
                } else {
                    failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_MKDIR_FAILED));
                }
            } catch (IOException e) {
                e.printStackTrace();
                failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_MKDIR_FAILED, e.getMessage()));
            }
        } else {
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_REMOTE_PATH));
        }
    }

}
