package standin.devserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * STAND-IN for a task developer's local dev server, which can't be had here. Two small working
 * servers on this machine's loopback address (nanohttpd): one serves the folder www/ beside this
 * file on port 50893, where the dev task (DevActivity, RemoteCordovaPresenter) loads
 * index.html from; the other keeps the lines that the app's LocalActivityLogEmitter sends over a
 * WebSocket on port 50894. The IP to type into the app's LocalDevDialog is 127.0.0.1. Not part of
 * the app.
 */
public class DevServerStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int FILES_PORT = 50893;
    public static final int LOG_PORT = 50894;
    public static final File WWW = new File("stubs/standin/devserver/www");

    private static DevServerStandIn running;

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());

    private final NanoHTTPD files = new NanoHTTPD(HOST, FILES_PORT) {
        @Override
        public Response serve(IHTTPSession session) {
            requests.add(session.getMethod() + " " + session.getUri());
            try {
                File root = WWW.getCanonicalFile();
                File file = new File(root, session.getUri()).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, session.getUri());
                }
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
            }
        }
    };

    private final NanoWSD logs = new NanoWSD(HOST, LOG_PORT) {
        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return new WebSocket(handshake) {
                @Override
                protected void onOpen() {
                }

                @Override
                protected void onMessage(WebSocketFrame message) {
                    logLines.add(message.getTextPayload());
                }

                @Override
                protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
                }

                @Override
                protected void onPong(WebSocketFrame pong) {
                }

                @Override
                protected void onException(IOException exception) {
                }
            };
        }
    };

    /** Starts both servers once per JVM; each call forgets requests and log lines. */
    public static synchronized DevServerStandIn startOnce() throws IOException {
        if (running == null) {
            running = new DevServerStandIn();
            running.files.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            running.logs.start(0, true);
        }
        running.requests.clear();
        running.logLines.clear();
        return running;
    }

    /** Method and path of every file request since the last start. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The log lines (JSON texts) received since the last start. */
    public List<String> logLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }
}
