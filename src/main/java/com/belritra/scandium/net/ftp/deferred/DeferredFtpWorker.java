/*
 * Keeps one process-wide worker, built over an FtpClient rooted at the app's files directory and
 * handed to every caller of getWorker. Each owner's LogFilter goes into ownerRelays and is added
 * to the worker. release removes that owner's filter, and once no owner remains it destroys the
 * worker so that the next getWorker builds a fresh one. Both methods lock the class, which keeps
 * the map and the instance consistent with each other.
 */
package com.belritra.scandium.net.ftp.deferred;

import android.content.Context;

import com.belritra.logging.LogFilter;
import com.belritra.scandium.net.Client;
import com.belritra.scandium.net.deferred.DeferredWorker;
import com.belritra.scandium.net.ftp.FtpClient;

import java.util.HashMap;
import java.util.Map;

public class DeferredFtpWorker extends DeferredWorker {

    private static DeferredFtpWorker instance = null;
    private static Map<Object, LogFilter> ownerRelays = new HashMap<Object, LogFilter>();

    public static synchronized DeferredFtpWorker getWorker(Context context, LogFilter filter, Object owner) {
        if (instance == null) {
            instance = new DeferredFtpWorker(context, new FtpClient(context.getFilesDir()));
        }
        instance.addLogsRelay(filter);
        // The map is keyed by owner, so release must later be passed this same object.
        ownerRelays.put(owner, filter);

        return instance;
    }

    public static synchronized void release(Object owner) {
        instance.removeLogsRelay(ownerRelays.get(owner));
        ownerRelays.remove(owner);
        // Example: with a client and a service both registered, releasing the client leaves one
        // entry. Only the service's release empties the map and calls onDestroy.
        if (ownerRelays.isEmpty()) {
            instance.onDestroy();
            instance = null;
        }
    }

    private DeferredFtpWorker(Context context, Client client) {
        super(context, client);
    }

}
