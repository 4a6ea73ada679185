/*
 * Computes the clockwise rotation, from 0 to 359 degrees, to apply to the camera preview. It
 * combines the camera sensor's mounting angle with the current display rotation, and mirrors the
 * sum for a front camera.
 */
package com.belritra.scandium.services.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

public class CameraOrientation {

    protected static int computeDisplayOrientation(Context context, int cameraId, boolean isFrontCamera) {
        int sensorOrientationDegrees = getSensorOrientation(cameraId);
        int deviceOrientationDegrees = getDisplayRotationDegrees(context);

        int degrees;

        if (isFrontCamera) {
            // E.g. sensor 270 and display 180 give 360 - 450 = -90, and -90 % 360 stays -90, so
            // normalizeDegrees turns it into 270.
            degrees = (360 - (sensorOrientationDegrees + deviceOrientationDegrees)) % 360;
        } else {
            // E.g. sensor 90 and display 270 give -180, which is normalized to 180.
            degrees = (sensorOrientationDegrees - deviceOrientationDegrees) % 360;
        }

        return normalizeDegrees(degrees);
    }

    private static int getSensorOrientation(int cameraId) {
        // A negative id skips the query and assumes 90.
        if (cameraId < 0)
            return 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    private static int getDisplayRotationDegrees(Context context) {
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    return 0;
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
            }
        }

        // A null context or an unrecognised rotation counts as 0.
        return 0;
    }

    private static int normalizeDegrees(int rotation) {
        return (rotation % 360 + 360) % 360;
    }


}
