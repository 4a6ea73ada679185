package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import com.belritra.base.camera.FocusConfig;

/**
 * Maps focus regions onto the sensor. As for the Camera1 focus areas, a region's top and width run
 * along the sensor's x axis and its left and height along the y axis.
 */
@TargetApi(21)
final class MeteringUtils {

    static MeteringRectangle toMeteringRectangle(FocusConfig.Region region, Size activeArray) {
        int x = Math.round(region.getTop() * activeArray.getWidth());
        int y = Math.round(region.getLeft() * activeArray.getHeight());
        int width = Math.round(region.getWidth() * activeArray.getWidth());
        int height = Math.round(region.getHeight() * activeArray.getHeight());
        return new MeteringRectangle(x, y, Math.max(1, width), Math.max(1, height), MeteringRectangle.METERING_WEIGHT_MAX);
    }
}
