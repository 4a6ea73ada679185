/*
 * Reports a preferred restart time a set delay past the current clock, and lets the extras of both
 * the start and command callbacks replace that delay. createBinder hands out a ServiceBinder
 * wrapping this service.
 */
package com.belritra.scandium.services.mock;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belritra.scandium.services.managed.ManagedService;
import com.belritra.scandium.services.managed.ServiceBinder;

public class MockManagedService extends ManagedService {
    /**
     * Delay in milliseconds: 30 * 60 * 1000 = 1,800,000, that is thirty minutes, until an extra
     * replaces it.
     */
    private long timeUntilRestart = 30 * 60 * 1000L;

    @Override
    public long getPreferredTimeOfRestart() {
        return System.currentTimeMillis() + this.timeUntilRestart;
    }

    @Override
    protected void onServiceStarted(Bundle extras, boolean wasCreated) {
        if (extras.containsKey("EXTRA_TIME_UNTIL_RESTART")) {
            // The extra is read with getInt and widened to long, so a delay can be at most
            // Integer.MAX_VALUE ms, about 24.8 days.
            this.timeUntilRestart = extras.getInt("EXTRA_TIME_UNTIL_RESTART");
        }
    }

    @Override
    protected void onServiceCommand(Bundle extras, boolean wasCreated) {
        if (extras.containsKey("EXTRA_TIME_UNTIL_RESTART")) {
            this.timeUntilRestart = extras.getInt("EXTRA_TIME_UNTIL_RESTART");
        }
    }

    @Override
    protected IBinder createBinder(Intent intent) {
        return new ServiceBinder(this);
    }

}
