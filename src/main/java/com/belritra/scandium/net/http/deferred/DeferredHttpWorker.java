/*
 * Keeps one worker that runs deferred requests through an HttpClient, counted by holder. getWorker
 * creates it on first use, adds the caller's log relay and records it by caller. release removes
 * that caller's relay and, once no caller is left, destroys the worker, so the next getWorker
 * builds a fresh one. Both static methods are synchronized on the class and guard the static
 * state.
 */
package com.belritra.scandium.net.http.deferred;

import android.content.Context;

import com.belritra.logging.LogFilter;
import com.belritra.scandium.net.Client;
import com.belritra.scandium.net.deferred.DeferredWorker;
import com.belritra.scandium.net.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Deferred http requests worker.
 * This class maintain a singleton worker that perform deferred http 
 * requests.
 *
 */
public class DeferredHttpWorker extends DeferredWorker {

	private static DeferredHttpWorker instance = null;
	/**
	 * Maps each holder to its relay; when this map becomes empty, the worker is torn down.
	 */
	private static Map<Object, LogFilter> clientRelays = new HashMap<Object, LogFilter>();
	
	public static synchronized DeferredHttpWorker getWorker(
			Context context, LogFilter relay, Object client) {
		
		if (instance == null) {
			instance = new DeferredHttpWorker(context, new HttpClient(context));
		}
		instance.addLogsRelay(relay);
		
		clientRelays.put(client, relay);
		return instance;
	}
	
	public static synchronized void release(Object client) {
		
		instance.removeLogsRelay(clientRelays.get(client));
		clientRelays.remove(client);
		if (clientRelays.isEmpty()) {
			// onDestroy runs before the field is cleared, inside the class lock, so the old worker
			// is shut down before any later getWorker can create a new one.
			instance.onDestroy();
			instance = null;
		}
	}

	private DeferredHttpWorker(Context context, Client processor) {
		super(context, processor);
	}
}
