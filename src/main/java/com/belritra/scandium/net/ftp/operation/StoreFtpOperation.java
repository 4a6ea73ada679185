/*
 * Uploads a local file to the request's remote path. A relative local path is resolved against the
 * '/'-terminated directory, and the file must exist and be readable. The code then sets the
 * transfer type, enters passive mode, changes into the remote directory part and stores the file
 * under its bare name. Success yields an FtpFile with the remote name, the local length and the
 * local path as the request gave it. Errors split as in downloads: partial copies become
 * interrupts, socket errors propagate unchecked, and other I/O errors fail with FTP_STORE_FAILED.
 */
package com.belritra.scandium.net.ftp.operation;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.ftp.FtpFile;
import com.belritra.scandium.net.ftp.FtpRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.io.CopyStreamException;

public class StoreFtpOperation extends FtpOperation {

    protected StoreFtpOperation(FtpRequest request, RequestCallback callback, String filePath) {
        super(request, callback, filePath);
    }

    @Override
    public void execute(FTPClient client) {
        if ((getRequest().getRemoteFilePath() != null) && (getRequest().getLocalFilePath() != null)) {
            File localFile;
            // Example: "scan.pdf" with directory "/data/files/" reads "/data/files/scan.pdf",
            // while "/sdcard/scan.pdf" is used as it is.
            if (getRequest().getLocalFilePath().startsWith("/")) {
                localFile = new File(getRequest().getLocalFilePath());
            } else {
                localFile = new File(getFilePath() + getRequest().getLocalFilePath());
            }
            // This check runs before any command, so an unreadable file leaves the client's
            // transfer type and mode untouched.
            if (localFile.exists() && localFile.canRead()) {
                InputStream inputStream = null;
                try {
                    if (getRequest().getFileType() == FtpRequest.FileType.ASCII) {
                        client.setFileType(FTP.ASCII_FILE_TYPE);
                    } else {
                        client.setFileType(FTP.BINARY_FILE_TYPE);
                    }
                    // The finally block closes this stream on every path, including the rethrown
                    // SocketException.
                    inputStream = new BufferedInputStream(new FileInputStream(localFile));
                    client.enterLocalPassiveMode();
                    String remoteFilePath = getRequest().getRemoteFileDirectory();
                    String fileName = getRequest().getRemoteFileName();
                    // An empty directory part stores into the current working directory. A failed
                    // change of directory still reaches enterLocalActiveMode below.
                    if (remoteFilePath.length() > 0 && !client.changeWorkingDirectory(remoteFilePath)) {
                        failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_CD_FAILED));
                    } else if (client.storeFile(fileName, inputStream)) {
                        completeWithFiles(
                                new FtpFile(fileName, localFile.length(), FtpFile.Type.FILE, getRequest().getLocalFilePath()));
                    } else {
                        failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_STORE_FAILED));
                    }
                    // Runs after a success, a refused store and a failed change of directory
                    // alike.
                    client.enterLocalActiveMode();
                } catch (FTPConnectionClosedException e) {
                    e.printStackTrace();
                    failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_STORE_FAILED, e.getMessage()));
                } catch (CopyStreamException e) {
                    e.printStackTrace();
                    // A count above 0 makes invokeCallback report onInterrupt rather than onError.
                    interruptWithBytes(e.getTotalBytesTransferred());
                } catch (SocketException e) {
                    throw StoreFtpOperation.<RuntimeException>rethrowUnchecked(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_STORE_FAILED, e.getMessage()));
                } finally {
                    // closeQuietly accepts null, which is what the stream still is if setFileType
                    // throws before the stream is opened.
                    IOUtils.closeQuietly(inputStream);
                }
            } else {
                // A missing file and an unreadable file share this code and message.
                failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_STORE_FAILED, "Local file cannot be read"));
            }
        } else if (getRequest().getRemoteFilePath() == null) {
            // The remote path is checked first, so a request lacking both paths reports
            // FTP_NO_REMOTE_PATH.
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_REMOTE_PATH));
        } else {
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_LOCAL_PATH));
        }
    }

    // Passes a checked exception on to the caller although execute() declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
