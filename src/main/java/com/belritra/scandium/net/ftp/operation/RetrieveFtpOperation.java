/*
 * Downloads the request's remote file into a local file, then completes with an FtpFile carrying
 * the local file's name, length and path. The transfer type follows the request, and the data
 * connection uses passive mode. A closed connection or any other IOException records
 * FTP_RETRIEVE_FAILED. A CopyStreamException records a partial transfer instead, so the callback
 * sees an interrupt with its byte count. A SocketException escapes execute unchecked.
 */
package com.belritra.scandium.net.ftp.operation;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.ftp.FtpFile;
import com.belritra.scandium.net.ftp.FtpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.io.CopyStreamException;

public class RetrieveFtpOperation extends FtpOperation {

    protected RetrieveFtpOperation(FtpRequest request, RequestCallback callback, String filePath) {
        super(request, callback, filePath);
    }

    @Override
    public void execute(FTPClient client) {
        if (getRequest().getRemoteFilePath() != null) {
            try {
                // Any type other than ASCII, including null, selects binary.
                if (getRequest().getFileType() == FtpRequest.FileType.ASCII) {
                    client.setFileType(FTP.ASCII_FILE_TYPE);
                } else {
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                }
                client.enterLocalPassiveMode();
                String localFilePath;
                if (getRequest().getLocalFilePath() != null) {
                    localFilePath = getRequest().getLocalFilePath();
                } else {
                    // The request builds the path from the local directory, which the constructor
                    // has made end in '/'.
                    localFilePath = getRequest().createRandomLocalFilePath(getFilePath());
                }
                // try-with-resources closes the stream on every exit. Opening it creates or
                // truncates the local file before the server is asked for anything.
                try (OutputStream outputStream = new FileOutputStream(localFilePath)) {
                    if (client.retrieveFile(getRequest().getRemoteFilePath(), outputStream)) {
                        // The size is read from the local file after the transfer, not taken from
                        // the server.
                        final File file = new File(localFilePath);
                        completeWithFiles(new FtpFile(
                                file.getName(), file.length(), file.isDirectory() ? FtpFile.Type.DIRECTORY : FtpFile.Type.FILE,
                                localFilePath));
                    } else {
                        failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_RETRIEVE_FAILED));
                    }
                    // Runs after both an accepted and a refused retrieve.
                    client.enterLocalActiveMode();
                }
            } catch (FTPConnectionClosedException e) {
                // The two specific catches must come before the general IOException clause because
                // both are IOException subclasses.
                e.printStackTrace();
                failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_RETRIEVE_FAILED, e.getMessage()));
            } catch (CopyStreamException e) {
                e.printStackTrace();
                // Example: the copy breaks after 40960 bytes. The response and error are cleared,
                // and invokeCallback then calls onInterrupt with 40960 set on the request.
                interruptWithBytes(e.getTotalBytesTransferred());
            } catch (SocketException e) {
                // The original SocketException reaches the caller unchanged, and no outcome is
                // recorded.
                throw RetrieveFtpOperation.<RuntimeException>rethrowUnchecked(e);
            } catch (IOException e) {
                e.printStackTrace();
                failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_RETRIEVE_FAILED, e.getMessage()));
            }
        } else {
            failWith(new ErrorInfo(ErrorInfo.ErrorCode.FTP_NO_REMOTE_PATH));
        }
    }

    // Passes a checked exception on to the caller although execute() declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
