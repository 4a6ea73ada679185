/*
 * Lists the request's remote path and maps each Apache FTPFile to an FtpFile with its name, size
 * and a DIRECTORY or FILE type. The local path is left null because nothing is downloaded. An
 * empty listing completes with an empty array. A null listing fails with FTP_LIST_FILES_FAILED,
 * and so does an IOException, which also carries its message. A missing remote path fails before
 * any command is sent.
 */
package com.belritra.scandium.net.ftp.operation;

import android.util.Log;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.ftp.FtpFile;
import com.belritra.scandium.net.ftp.FtpRequest;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class ListFtpOperation extends FtpOperation {

    protected ListFtpOperation(FtpRequest request, RequestCallback callback, String filePath) {
        super(request, callback, filePath);
    }

    @Override
    public void execute(FTPClient client) {
        if (getRequest().getRemoteFilePath() != null) {
            try {
                Log.i("ListFtpOperation", "listFiles " + getRequest().getRemoteFilePath());
                FTPFile[] remoteFiles = client.listFiles(getRequest().getRemoteFilePath());
                // Only a null result counts as failure; an empty array succeeds.
                if (remoteFiles != null) {
                    Log.i("ListFtpOperation", "successfully listed files");
                    FtpFile[] files = new FtpFile[remoteFiles.length];
                    for (int i = 0; i < remoteFiles.length; i++) {
                        FTPFile remoteFile = remoteFiles[i];
                        // Every entry that is not a directory, such as a link or an entry of
                        // unknown type, becomes FILE.
                        files[i] = new FtpFile(
                                remoteFile.getName(),
                                remoteFile.getSize(),
                                remoteFile.isDirectory() ? FtpFile.Type.DIRECTORY : FtpFile.Type.FILE,
                                null);
                    }
                    completeWithFiles(files);
                } else {
                    failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_LIST_FILES_FAILED));
                }
            } catch (IOException e) {
                e.printStackTrace();
                failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_LIST_FILES_FAILED, e.getMessage()));
            }
        } else {
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_REMOTE_PATH));
        }
    }

}
