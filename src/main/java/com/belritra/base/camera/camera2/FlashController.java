/*
 * Keeps the torch on/off choice and the flicker settings, and turns them into flash settings on
 * the session. setTorch stores both and calls the inherited update, and apply installs a request
 * modifier. That modifier first cancels any scheduled pulse, then sets flash off, starts a
 * rescheduling TorchPulse when flickering is enabled, or sets a steady torch.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;

import com.belritra.engine.TorchFlickerSettings;

@TargetApi(21)
public class FlashController extends CameraControl {

    private TorchFlickerSettings settings;
    /**
     * Last scheduled pulse; each apply removes it from the session handler, so an earlier flicker
     * chain does not keep running.
     */
    TorchPulse pendingPulse = null;

    private enum TorchMode {
        TORCH_ON,
        TORCH_OFF
    }

    private TorchMode mode;

    @Override
    protected void apply(final CameraSession session) {
        session.modifyRequest(new CameraSession.RequestModifier() {
            @Override
            public void modify(CaptureRequest.Builder builder) {

                if (pendingPulse != null) {
                    session.getHandler().removeCallbacks(pendingPulse);
                    pendingPulse = null;
                }
                if (mode == TorchMode.TORCH_OFF) {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                } else if (settings.torchFlickeringEnabled) {
                    pendingPulse = new TorchPulse(session);
                    pendingPulse.onMillis = settings.torchFlickeringOnMs;
                    pendingPulse.offMillis = settings.torchFlickeringOffMs;
                    session.post(pendingPulse);
                } else {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                }
            }
        });
    }

    void setTorch(boolean on, TorchFlickerSettings torchFlickerSettings) {
        settings = torchFlickerSettings;
        mode = on ? TorchMode.TORCH_ON : TorchMode.TORCH_OFF;
        update();
    }

    boolean isTorchOn() {
        return mode == TorchMode.TORCH_ON;
    }

    // Fires a single torch request and reschedules itself.
    static class TorchPulse implements Runnable {
        final CameraSession session;
        int onMillis;
        int offMillis;

        TorchPulse(CameraSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Sends one single-shot capture with the torch on, then posts itself again after on
            // plus off time; with on 50 ms and off 100 ms it repeats every 150 ms until apply
            // removes it.
            CaptureRequest.Builder requestBuilder = session.createRequestBuilder();
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            CaptureRequest onRequest = requestBuilder.build();
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            session.capture(onRequest);
            session.getHandler().postDelayed(this, offMillis + onMillis);
        }
    }

}
