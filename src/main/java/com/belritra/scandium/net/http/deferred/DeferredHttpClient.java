/*
 * Ties the generic deferred client to HTTP. It names DeferredHttpService as the service to start.
 * It borrows the shared DeferredHttpWorker under this client as key, wrapping its log writer in a
 * LogFilter built with true.
 */
package com.belritra.scandium.net.http.deferred;

import android.content.Context;
import android.content.Intent;

import com.belritra.logging.LogFilter;
import com.belritra.logging.LogWriter;
import com.belritra.scandium.net.deferred.DeferredClient;
import com.belritra.scandium.net.deferred.DeferredWorker;
import com.belritra.scandium.net.http.HttpRequest;

/**
 * Deferred http request client.
 */
public class DeferredHttpClient extends DeferredClient<HttpRequest> {

	public DeferredHttpClient(Context context, LogWriter relay) {

		super(context, relay);
	}
	
	@Override
	protected Intent createServiceIntent(Context context) {

		return new Intent(context, DeferredHttpService.class);
	}
	
	@Override
	protected DeferredWorker createWorker(Context context, LogWriter relay) {

		return DeferredHttpWorker.getWorker(context, new LogFilter(relay, true), this);
	}
	
	@Override
	protected void disposeWorker(DeferredWorker worker) {

		// The worker argument is ignored. release looks up this client's own relay and may destroy
		// the shared worker once no other holder remains.
		DeferredHttpWorker.release(this);
	}
}
