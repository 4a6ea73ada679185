/*
 * Handler that lets another thread run a task on this handler's looper and block until that task
 * has finished.
 */
package com.belritra.scandium.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
        super(looper);
    }

    public void runOnMainAndWait(final Runnable runnable) {
        final CountDownLatch latch = new CountDownLatch(1);

        post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                latch.countDown();
            }
        });

        try {
            // Must not be called on this handler's own looper thread: the posted task could never
            // run while that thread waits here.
            latch.await();
        } catch(InterruptedException ex) {
            // An interrupt ends the wait early, possibly before the task has run.
            ex.printStackTrace();
        }
    }

}
