/*
 * Ties the generic deferred client to FTP requests. It names DeferredFtpService as the service to
 * start, and it obtains the shared DeferredFtpWorker as one of that worker's registered owners,
 * with a LogFilter built from the relay and true.
 */
package com.belritra.scandium.net.ftp.deferred;

import android.content.Context;
import android.content.Intent;

import com.belritra.logging.LogFilter;
import com.belritra.logging.LogWriter;
import com.belritra.scandium.net.deferred.DeferredClient;
import com.belritra.scandium.net.deferred.DeferredWorker;
import com.belritra.scandium.net.ftp.FtpRequest;

public class DeferredFtpClient extends DeferredClient<FtpRequest> {

    public DeferredFtpClient(Context context, LogWriter logsRelay) {
        super(context, logsRelay);
    }

    @Override
    protected Intent createServiceIntent(Context context) {
        return new Intent(context, DeferredFtpService.class);
    }

    @Override
    protected DeferredWorker createWorker(Context context, LogWriter logsRelay) {
        return DeferredFtpWorker.getWorker(context, new LogFilter(logsRelay, true), this);
    }

    @Override
    protected void disposeWorker(DeferredWorker worker) {
        // Only this client's ownership is released. The worker is destroyed only when no other
        // owner, such as the service, still holds it.
        DeferredFtpWorker.release(this);
    }

}
