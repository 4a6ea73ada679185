/*
 * Sends FTP requests to background connections, keeping one connection for each combination of
 * user, host, port and security flag. The connections are made on first use and kept in a map for
 * reuse. request turns each request into an operation, using the callback and the absolute path of
 * the client's directory, and queues it on the matching connection. The queued and active counts
 * add up the figures of all known connections. close asks each connection thread to stop after the
 * messages it already holds.
 */
package com.belritra.scandium.net.ftp;

import android.content.Context;

import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.net.Client;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.ftp.operation.FtpOperation;

import java.io.File;
import java.util.HashMap;

public class FtpClient extends Client<FtpRequest, FtpResponse> {

    private final File directory;
    /**
     * Keyed by getConnectionKey, so requests that share a user, host, port and security flag share
     * one connection thread and its FTP session.
     */
    private final HashMap<String, FtpConnection> connections;

    public FtpClient(File directory) {
        super(FtpRequest.class, FtpResponse.class);
        this.connections = new HashMap<>();
        this.directory = directory;
    }

    public int getActiveConnections() {
        // One entry per distinct connection key made so far.
        return this.connections.keySet().size();
    }

    /**
     * Ends each connection's thread once the messages already queued, such as an idle disconnect,
     * have run.
     */
    public void close() {
        for (FtpConnection connection : this.connections.values()) {
            connection.quitSafely();
        }
    }

    @Override
    public int getQueuedRequests() {
        // Each connection's count is read under that connection's own lock, so the sum is not one
        // atomic snapshot across connections.
        int queuedOperations = 0;
        for (FtpConnection connection : this.connections.values()) {
            queuedOperations += connection.getQueuedOperations();
        }
        return queuedOperations;
    }

    @Override
    public int getActiveRequests() {
        int activeOperations = 0;
        // Each connection reports 0 or 1, so the result never exceeds the number of connections.
        for (FtpConnection connection : this.connections.values()) {
            activeOperations += connection.getActiveOperations();
        }
        return activeOperations;
    }

    @Override
    public void request(final Context context, FtpRequest request, RequestCallback callback) {
        String connectionKey = this.getConnectionKey(request);
        // The operation gets the directory's absolute path as its local base path; it is built
        // before the lookup, so both branches queue the same operation.
        FtpOperation operation = FtpOperation.createOperation(request, callback, this.directory.getAbsolutePath());
        FtpConnection connection = connections.get(connectionKey);
        if (connection != null) {
            Logger.error("FtpClient", "Reusing existing FTP connection");
            connection.addOperation(operation);
        } else {
            Logger.error("FtpClient", "Creating a new FTP connection");
            // The new connection's thread is already running once its constructor returns, so the
            // operation can be queued at once.
            FtpConnection newConnection = this.createConnection(context, request);
            this.connections.put(connectionKey, newConnection);
            newConnection.addOperation(operation);
        }
    }


    protected FtpConnection createConnection(final Context context, FtpRequest request) {
        return new FtpConnection(context, request.getHost(), request.getPort());
    }

    private String getConnectionKey(FtpRequest request) {
        // With user "bob", host "example.org" and port 21 this gives "bobexample.org21"; with no
        // port it ends in "-1". A null username becomes the text "null".
        String key = request.getUsername() + request.getHost() + request.getPort();
        // The key always ends with the port's digits here, so the slash is always added, e.g.
        // "bobexample.org21/" and, when secure, "bobexample.org21/secure".
        if (!key.endsWith("/")) key += "/";
        return key + (request.isSecure() ? "secure" : "");
    }
}
