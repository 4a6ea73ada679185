/*
 * Wraps a ShakeDetector at medium sensitivity and forwards each detected shake to a single
 * ShakeListener. start records running even without a listener but starts the detector only when
 * one is set. A listener set later while running therefore starts the detector at that point.
 */
package com.belritra.scandium.shake;

import android.content.Context;
import android.hardware.SensorManager;

import com.squareup.seismic.ShakeDetector;

public class ShakeMonitor {
    private final ShakeDetector detector;
    private final SensorManager sensorManager;
    private ShakeListener listener;
    private boolean running;

    public ShakeMonitor(Context context) {
        this.running = false;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        detector = new ShakeDetector(new ShakeDetector.Listener() {
            @Override
            public void hearShake() {
                // The listener is read under the same lock that start and stop hold.
                synchronized(ShakeMonitor.this) {
                    if(listener != null) {
                        listener.onShake();
                    }
                }
            }
        });
        detector.setSensitivity(ShakeDetector.SENSITIVITY_MEDIUM);
    }

    // Monitoring

    public void setListener(ShakeListener listener) {
        this.listener = listener;

        // Re-running start here lets a listener set after start take effect immediately.
        if(running) {
            start();
        }
    }

    public synchronized void start() {
        if(listener != null) {
            detector.start(sensorManager);
        }

        running = true;
    }

    public synchronized void stop() {
        // Stops the detector unconditionally, even if start never started it because no listener
        // was set.
        detector.stop();

        running = false;
    }

    // Interfaces

    public interface ShakeListener {

        // Public

        void onShake();

    }
}
