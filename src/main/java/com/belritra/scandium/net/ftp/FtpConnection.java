/*
 * Runs all FTP work for one host in order on a single HandlerThread. Each addOperation posts three
 * messages in order: connect, login and execute. Connect and login therefore always run on the
 * looper thread before the operation they belong to. The queued count is shared between the
 * calling threads and the looper thread under the connection's monitor. Once an execute leaves
 * nothing queued, a disconnect message is posted. TLS client certificates come from a key manager
 * and an alias cache. A certificate that fails the handshake is dropped from the cache, and with
 * the interactive key manager connect is retried at the front of the queue.
 */
package com.belritra.scandium.net.ftp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belritra.error.ErrorInfo;
import com.belritra.error.ErrorInfo.ErrorCode;
import com.belritra.scandium.net.clientcertificates.ClientCertificateCache;
import com.belritra.scandium.net.clientcertificates.InteractiveKeyChainKeyManager;
import com.belritra.scandium.net.clientcertificates.KeyChainKeyManager;
import com.belritra.scandium.net.ftp.operation.FtpOperation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpConnection extends HandlerThread {

    /**
     * Raised by addOperation on the caller's thread and lowered by executeOperation on the looper
     * thread, both under this object's monitor.
     */
    private int queuedOperationCount = 0;
    /**
     * Set only while executeOperation runs on the looper thread; getActiveOperations reports 1
     * while it is set.
     */
    private FtpOperation activeOperation = null;
    /**
     * Built after start(), so the looper it is bound to exists.
     */
    private final BackgroundHandler handler;

    @SuppressWarnings("WeakerAccess") // synthetic accessor
    class BackgroundHandler extends Handler {

        /**
         * Null until the first connect. It is reset to null after a socket error, so the next
         * connect builds a fresh client.
         */
        private FTPClient ftpClient = null;
        private boolean loggedIn = false;
        /**
         * Holds the last failed login reply or exception text, which is reported in the
         * login-failed error.
         */
        private String loginError = null;
        private final KeyChainKeyManager keyManager;
        private final ClientCertificateCache certificateCache;

        public BackgroundHandler(Looper looper, Context context, String host, int port) {
            super(looper);
            // The cache is scoped by the "ftp:" prefix, host and port, so each endpoint remembers
            // its own certificate alias.
            this.certificateCache = new ClientCertificateCache(context, "ftp:", host, port);
            // Only an Activity context gets the interactive key manager. That is also the only
            // case in which a handshake failure retries connect.
            if (context instanceof Activity) {
                this.keyManager = new InteractiveKeyChainKeyManager((Activity)context, this.certificateCache.getAlias(), host, port);
            } else {
                this.keyManager = new KeyChainKeyManager(context, this.certificateCache.getAlias());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 connect, 2 login, 4 disconnect, 6 execute; any other code is
            // ignored.
            switch (msg.what) {
                case 1: // connect
                    this.connect((FtpOperation) msg.obj);
                    break;
                case 2: // login
                    this.login((FtpOperation) msg.obj);
                    break;
                case 4: // disconnect
                    try {
                        this.ftpClient.disconnect();
                        // loggedIn is cleared only when disconnect does not throw.
                        this.loggedIn = false;
                    } catch (IOException e) {
                        // Ignore disconnection errors
                    }
                    break;
                case 6: // execute
                    this.executeOperation((FtpOperation) msg.obj);
                    break;
                default:
                    break;
            }
        }

        private void connect(FtpOperation operation) {
            // The client is built from the first request that needs it, so later requests on this
            // connection reuse its security, timeout and language settings until it is rebuilt.
            if (this.ftpClient == null) {
                this.ftpClient = this.createFtpClient(operation.getRequest());
            }
            if (!this.ftpClient.isConnected()) {
                String alias = this.certificateCache.getAlias();
                try {
                    // The used alias is cleared before connecting, so getUsedAlias afterwards
                    // reflects only this handshake.
                    this.keyManager.resetUsedAlias();
                    // -1 means that neither the request nor its URL gave a port, so the library's
                    // default port is used.
                    if (operation.getRequest().getPort() == -1) {
                        this.ftpClient.connect(InetAddress.getByName(operation.getRequest().getHost()));
                    } else {
                        this.ftpClient.connect(InetAddress.getByName(operation.getRequest().getHost()), operation.getRequest().getPort());
                    }
                    // A non-null used alias means a client certificate was offered. If the cache
                    // had none, the chosen one is stored for the next connect.
                    if (this.keyManager.getUsedAlias() != null) {
                        if (alias != null) {
                            Log.i("FtpConnection", "Successfully used cached client certificate");
                        } else {
                            this.certificateCache.storeAlias(this.keyManager.getUsedAlias());
                            Log.i("FtpConnection", "Successfully used and added new client certificate to the cache");
                        }
                    }
                    Log.i("FtpConnection", "Connect success");
                } catch (IOException e) {
                    // Only a handshake failure after a certificate was offered clears the cached
                    // alias.
                    if (e instanceof SSLHandshakeException && this.keyManager.getUsedAlias() != null) {
                        this.certificateCache.removeAlias();
                        Log.i("FtpConnection", "Removed non-working client certificate alias from the list");
                        if (this.keyManager instanceof InteractiveKeyChainKeyManager) {
                            Log.i("FtpConnection", "Retry request asking for a new client certificate");
                            // Only a connect message goes to the front. It runs before the login
                            // and execute messages this operation already has waiting behind it.
                            requeueOperationAtFront(operation);
                        }
                    }
                    // Other connect failures are only logged. The operation's execute step then
                    // finds the client disconnected and schedules a retry.
                    Log.e("FtpConnection", "Connect failure");
                    e.printStackTrace();
                }
            } else {
                Log.w("FtpConnection", "Already connected");
            }
        }

        private void login(FtpOperation operation) {
            if (this.ftpClient != null && this.ftpClient.isConnected()) {
                if (operation.getRequest().getUsername() == null || operation.getRequest().getUsername() == null) {
                    // A null username means no USER command is sent and the session is treated as
                    // logged in.
                    Log.i("FtpConnection", "Skipping login");
                    this.loggedIn = true;
                } else {
                    try {
                        this.ftpClient.login(operation.getRequest().getUsername(), operation.getRequest().getPassword());
                        // Success is judged by the reply text holding "230" or "250" anywhere. For
                        // example, "230 User logged in" sets loggedIn, while "530 Login incorrect"
                        // is kept as loginError.
                        if (this.ftpClient.getReplyString().contains("250") || this.ftpClient.getReplyString().contains("230")) {
                            this.loggedIn = true;
                        } else {
                            this.loginError = this.ftpClient.getReplyString();
                        }
                    } catch (Exception e) {
                        this.loginError = e.toString();
                        e.printStackTrace();
                    }
                }
            }
        }

        private void executeOperation(final FtpOperation operation) {
            synchronized (FtpConnection.this) {
                // Lowered under the same monitor that addOperation uses to raise it.
                FtpConnection.this.queuedOperationCount--;
            }
            FtpConnection.this.activeOperation = operation;
            if (this.ftpClient.isConnected()) {
                if (this.loggedIn) {
                    try {
                        operation.execute(this.ftpClient);
                        // The callback runs only when execute returns normally.
                        operation.invokeCallback();
                    } catch (SocketException e) {
                        Log.e("FtpConnection", "Socket exception - re-adding operation");
                        e.printStackTrace();
                        // Dropping the client makes the next connect build a new one. addOperation
                        // then queues fresh connect, login and execute messages at the back of the
                        // queue.
                        this.ftpClient = null;
                        FtpConnection.this.addOperation(operation);
                    }
                } else {
                    // The session is connected but login did not succeed, so the operation fails
                    // with the stored login error instead of running.
                    operation.invokeErrorCallback(new ErrorInfo(ErrorCode.FTP_LOGIN_FAILED, this.loginError, true));
                }
            } else {
                // Not connected, so re-add the operation to the queue later
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FtpConnection.this.addOperation(operation);
                    }
                }, 5000);
            }
            FtpConnection.this.activeOperation = null;
            // A disconnect is posted only when nothing is queued. Operations added later queue
            // behind it and connect again.
            if (FtpConnection.this.getQueuedOperations() == 0) {
                this.sendEmptyMessage(4);
            }
        }

        private FTPClient createFtpClient(FtpRequest request) {
            FTPClient ftpClient;
            if (request.isSecure()) {
                // Only the FTPS client gets the key manager, so client certificates are offered
                // only on secure requests.
                ftpClient = new FTPSClient();
                ((FTPSClient)ftpClient).setKeyManager(this.keyManager);
            } else {
                ftpClient = new FTPClient();
            }
            // A null timeout keeps the library's default.
            if (request.getDataTimeout() != null) {
                ftpClient.setDataTimeout(request.getDataTimeout());
            }
            if (request.getServerLanguageCode() != null) {
                // Setting a language code also selects a UNIX-style server configuration.
                FTPClientConfig config = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
                config.setServerLanguageCode(request.getServerLanguageCode());
                ftpClient.configure(config);
            }
            return ftpClient;
        }
    }

    public FtpConnection(final Context context, String host, Integer port) {
        super("FtpConnectionHandlerThread");
        // The thread must be started first: getLooper waits for a started thread's looper and
        // returns null if the thread was never started.
        start();
        this.handler = new BackgroundHandler(getLooper(), context, host, port);
    }

    public synchronized int getQueuedOperations() {
        return this.queuedOperationCount;
    }

    public int getActiveOperations() {
        // 1 while an operation is executing, otherwise 0.
        return (this.activeOperation != null) ? 1 : 0;
    }

    public void addOperation(FtpOperation operation) {
        // A null operation is ignored and is not counted.
        if (operation != null) {
            this.sendOperationMessages(operation);
            synchronized (this) {
                this.queuedOperationCount++;
            }
            // Connect, login and execute go to the same handler in that order, so they run one
            // after another on the looper thread.
            this.handler.sendMessage(this.handler.obtainMessage(6, operation));
        }
    }

    private void sendOperationMessages(FtpOperation operation) {
        this.handler.sendMessage(this.handler.obtainMessage(1, operation));
        this.handler.sendMessage(this.handler.obtainMessage(2, operation));
    }

    private void requeueOperationAtFront(FtpOperation operation) {
        // Only connect is pushed to the front; the matching login and execute are already queued.
        this.handler.sendMessageAtFrontOfQueue(this.handler.obtainMessage(1, operation));
    }
}
