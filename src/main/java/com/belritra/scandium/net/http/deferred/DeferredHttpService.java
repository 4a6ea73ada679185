/*
 * Runs deferred HTTP requests as a service, sharing the DeferredHttpWorker that DeferredHttpClient
 * uses but registering a LogFilter built with false; disposal releases only this service's hold.
 */
package com.belritra.scandium.net.http.deferred;

import android.content.Context;

import com.belritra.logging.LogFilter;
import com.belritra.logging.LogWriter;
import com.belritra.scandium.net.deferred.DeferredService;
import com.belritra.scandium.net.deferred.DeferredWorker;

/**
 * Deferred http requests processor.
 *
 */
public class DeferredHttpService extends DeferredService {

	@Override
	protected DeferredWorker createWorker(Context context, LogWriter writer) {
		return DeferredHttpWorker.getWorker(context, new LogFilter(writer, false), this);
	}
	
	@Override
	protected void disposeWorker(DeferredWorker worker) {

		DeferredHttpWorker.release(this);
	}
}
