/*
 * Lets the generic deferred service use the shared FTP worker. The service registers as its own
 * owner with a LogFilter built with false, and on disposal it gives up only that ownership.
 */
package com.belritra.scandium.net.ftp.deferred;

import android.content.Context;

import com.belritra.logging.LogFilter;
import com.belritra.logging.LogWriter;
import com.belritra.scandium.net.deferred.DeferredService;
import com.belritra.scandium.net.deferred.DeferredWorker;

public class DeferredFtpService extends DeferredService {

    @Override
    protected DeferredWorker createWorker(Context context, LogWriter logsRelay) {
        return DeferredFtpWorker.getWorker(context, new LogFilter(logsRelay, false), this);
    }

    @Override
    protected void disposeWorker(DeferredWorker worker) {
        DeferredFtpWorker.release(this);
    }


}
