/*
 * Turns a zoom setting into a centered SCALER_CROP_REGION. setZoomRatio and setZoomPercent store
 * their value, select the matching mode and call the inherited update. apply reads the maximum
 * digital zoom and active array size from the session's characteristics and installs a request
 * modifier with the computed crop.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

@TargetApi(21)
public class ZoomController extends CameraControl {

    /**
     * Chooses which stored field apply reads: zoomPercent when true, zoomRatio otherwise.
     */
    boolean usePercent;
    float zoomRatio;
    int zoomPercent;

    void setZoomRatio(float level) {
        this.zoomRatio = level;
        usePercent = false;
        update();
    }

    float getZoomRatio() {
        return this.zoomRatio;
    }

    void setZoomPercent(int levelPercent) {
        this.zoomPercent = levelPercent;
        usePercent = true;
        update();
    }

    @Override
    protected boolean isAvailable(CameraSession session) {
        // Also requires characteristics, because apply reads zoom limits and array size from them.
        return super.isAvailable(session) && getSession().getCharacteristics() != null;
    }

    @Override
    protected void apply(final CameraSession session) {
        CameraCharacteristics characteristics = getSession().getCharacteristics();
        float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // With maxZoom 4, a ratio of 0.5 gives 2.5, and a percent of 250 also gives 2.5; only the
        // upper bound is clamped, and values up to 1 keep the full array.
        float zoom = usePercent ? zoomPercent / 100f : (maxZoom - 1f) * zoomRatio + 1f;
        float clampedZoom = Math.min(maxZoom, zoom);
        Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        int width = rect.width();
        int height = rect.height();
        int y0 = rect.top;
        int x0 = rect.left;
        // For a 4000×3000 array at zoom 2, the crop is 2000×1500 starting at (1000, 750).
        if (clampedZoom > 1.0f) {
            width = (int) (rect.width() / clampedZoom);
            height = (int) (rect.height() / clampedZoom);
            x0 = (rect.width() - width) / 2;
            y0 = (rect.height() - height) / 2;
        }

        final Rect cropRegion = new Rect(x0, y0, x0 + width, y0 + height);
        session.modifyRequest(new CameraSession.RequestModifier() {
            @Override
            public void modify(CaptureRequest.Builder cb) {
                cb.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            }
        });
    }
}
