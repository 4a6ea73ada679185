/*
 * Streams log entries to a WebSocket server while at least one listener is registered, buffering
 * them in a file until they are sent. pushLog turns each entry into a JSON line and posts it to
 * this HandlerThread, which appends the line to the file and then sends stored lines in order,
 * keeping the ones it could not send. connect opens the socket for the first listener; reject
 * closes it after the last one is removed. A failed connection is retried every five seconds for
 * as long as the emitter is not idle.
 */
package com.belritra.scandium.backend.logs;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

import org.apache.commons.io.FileUtils;

import com.belritra.logging.LogSink;

public class LogsEmitterImpl extends HandlerThread implements LogSink {
    protected String url;

    private final File logFile;

    /**
     * True while no listener is registered. Reconnects are only scheduled while it is false, and
     * the socket is only closed while it is true. Guarded by this object's lock.
     */
    private boolean idle = true;

    private final Set<Object> listeners = new HashSet<>();

    /**
     * Posts reconnect checks on the main thread, away from OkHttp's callback thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class LogsHandler extends Handler {
        private LogsEmitterImpl emitter;

        public LogsHandler(Looper looper, LogsEmitterImpl emitter) {
            super(looper);
            this.emitter = emitter;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Messages.PUSH_LOG:
                    if (msg.obj != null && msg.obj instanceof String) {
                        appendLog((String) msg.obj);
                    }
                    // Runs even when msg.obj is null; onOpen uses that case to flush the backlog
                    // without adding a line.
                    trimSentLogs();
                    return;
                case Messages.RECONNECT_WS:
                    // The retry passes no callback, so a reconnect notifies no listener.
                    emitter.openSocket(null);
            }
        }

        private void appendLog(String data){
            try {
                FileUtils.write(emitter.getLogFile(), data + "\n", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Sends the stored lines until one fails and keeps only the unsent rest in the file
        private void trimSentLogs() {
            try {
                String content = FileUtils.readFileToString(emitter.getLogFile());
                // split drops trailing empty strings, so "a\nb\nc\n" gives three lines. If "b"
                // fails to send, lastSent is 1 and the file is rewritten as "b\nc\n".
                String [] lines = content.split("\n");
                int lastSent = 0;
                for (String line : lines) {
                    // Empty lines are counted as sent without being transmitted, so they are
                    // dropped from the file.
                    if (!line.isEmpty() && !emitter.sendText(line)) {
                        break;
                    }
                    lastSent++;
                }
                String newContent = "";
                for (int i = lastSent; i < lines.length; i++) {
                    newContent += lines[i] + "\n";
                }
                FileUtils.write(emitter.getLogFile(), newContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File getLogFile() {
        return this.logFile;
    }

    private final Gson gson = new Gson();

    private WebSocket webSocket;

    private final LogsHandler logHandler;

    public LogsEmitterImpl(@NonNull String url,
                              @NonNull final File logDir,
                              @NonNull String logFile
    ) {
        super("LogsEmitterImpl");
        this.url = url;

        logDir.mkdirs();
        this.logFile = new File(logDir, logFile);

        // The thread must be started before getLooper(), which blocks until the looper exists.
        start();

        logHandler = new LogsHandler(getLooper(), this);
    }

    // ##########################
    // Listener registration
    // ##########################

    @Override
    public void accept(Object listener) {
        connect(listener, null);
    }

    public void connect(Object listener, Listener callback) {
        boolean open;
        synchronized(this) {
            listeners.add(listener);
            // Marks the emitter active before any socket work, so a failure that arrives at once
            // still schedules a reconnect.
            idle = false;
            open = webSocket != null;
        }
        // An open socket is reused and the callback hears onStart right away; otherwise a new
        // socket is opened and the callback waits for onOpen.
        if (open) {
            if (callback != null) {
                callback.onStart();
            }
            return;
        }
        openSocket(callback);
    }

    private void openSocket(final Listener callback) {
        // A read timeout of zero means no timeout, so the socket can stay idle between log lines;
        // connecting gives up after 1.5 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1500, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        WebSocketCall.create(
                client,
                new Request.Builder()
                        .url(this.url)
                        .build()
        ).enqueue(new SocketCallback(callback));
        // shutdown() still runs the handshake already queued but lets this client's pool refuse
        // new work, so its threads can end.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void reject(Object listener) {
        synchronized(this) {
            listeners.remove(listener);
            if (!listeners.isEmpty()) {
                return;
            }
            // discard pending reconnect attempts
            logHandler.removeMessages(Messages.RECONNECT_WS);
            // mark idle so that no further reconnects are scheduled
            idle = true;
        }

        // close socket
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Rechecks idle under the lock because connect may have run after reject, and that
                // listener still needs the socket.
                synchronized (LogsEmitterImpl.this) {
                    // A listener accepted since the reject keeps the socket.
                    if (idle && LogsEmitterImpl.this.webSocket != null) {
                        WebSocket closing = LogsEmitterImpl.this.webSocket;
                        // The field is cleared before close, so sendText stops using the socket at
                        // once.
                        LogsEmitterImpl.this.webSocket = null;
                        try {
                            closing.close(1000, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

        }.execute();
    }

    @Override
    public synchronized void pushLog(String type, String message) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("level", type);
        content.put("message", message);
        content.put("timestamp", System.currentTimeMillis());
        String contentJson = gson.toJson(content);
        // Writing the file and sending happen on the handler thread, so pushLog returns without
        // doing I/O.
        logHandler.sendMessage(logHandler.obtainMessage(Messages.PUSH_LOG, contentJson));
    }

    private boolean sendText(String text) {
        // Returns false when no socket is open, which makes trimSentLogs keep every remaining
        // line.
        if (webSocket != null) {
            try {
                webSocket.sendMessage(RequestBody.create(WebSocket.TEXT, text));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private class SocketCallback implements WebSocketListener {
        private Listener callback;
        /**
         * The socket this callback opened, used so that failure or close only clears the shared
         * socket if no newer one has replaced it. It stays null when the handshake failed before
         * onOpen.
         */
        private WebSocket socket;

        protected SocketCallback(Listener callback) {
            this.callback = callback;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (LogsEmitterImpl.this) {
                this.socket = webSocket;
                LogsEmitterImpl.this.webSocket = webSocket;
                pushLog("INFO", "Device connected");
                Log.i("LogsEmitterImpl", "Connected");
                // An empty PUSH_LOG makes the handler send lines that built up while the socket
                // was down.
                logHandler.sendMessage(logHandler.obtainMessage(Messages.PUSH_LOG));
            }
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void onFailure(IOException e, Response response) {
            synchronized (LogsEmitterImpl.this) {
                // The shared socket is only cleared when it still belongs to this callback, so a
                // failure here does not drop a newer connection.
                if (LogsEmitterImpl.this.webSocket == socket) {
                    LogsEmitterImpl.this.webSocket = null;
                }
            }
            if (callback != null) {
                callback.onStop();
            }
            // Only a failure retries; onClose does not, so a socket that is closed cleanly stays
            // closed.
            scheduleReconnect();
        }

        @Override
        public void onMessage(ResponseBody message) {

        }

        @Override
        public void onPong(Buffer payload) {

        }

        @Override
        public void onClose(int code, String reason) {
            synchronized (LogsEmitterImpl.this) {
                if (LogsEmitterImpl.this.webSocket == socket) {
                    LogsEmitterImpl.this.webSocket = null;
                }
            }
            if (callback != null) {
                callback.onStop();
            }
            Log.i("LogsEmitterImpl", "Closed");
        }
    }

    private void scheduleReconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LogsEmitterImpl.this) {
                    // Checked under the lock, so a reject that made the emitter idle cancels the
                    // retry before it is queued.
                    if (!idle) {
                        Log.i("LogsEmitterImpl", "Reconnecting in " + Messages.RECONNECT_WS_DELAY);
                        logHandler.sendMessageDelayed(logHandler.obtainMessage(Messages.RECONNECT_WS), Messages.RECONNECT_WS_DELAY);
                    }
                }
            }
        });
    }

    private static class Messages {
        static final int PUSH_LOG = 1;
        static final int RECONNECT_WS = 2;

        /**
         * Delay in milliseconds between a failed connection and the next attempt.
         */
        static final int RECONNECT_WS_DELAY = 5000;
    }
}
