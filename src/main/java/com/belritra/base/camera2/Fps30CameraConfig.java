/*
 * Applies the larger of the configured and requested exposure bias, then picks a preview range
 * capped at 30 fps whose lower bound stays below 16 fps; forDevice uses it for Galaxy Core models.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public class Fps30CameraConfig extends CameraConfig {
    public Fps30CameraConfig(Context context) {
        super(context);
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRangeCapped(parameters, 30000, false);
    }

    /** Like applyFpsRange, but ignores ranges whose minimum is 16 fps or more. */
    protected static void applyFpsRangeCapped(Camera.Parameters parameters, int maxFps, boolean max) {
        List<int[]> supportedFpsRanges = parameters.getSupportedPreviewFpsRange();

        if (supportedFpsRanges.size() == 0) {
            return;
        }

        int[] best = null;
        for (int[] range : supportedFpsRanges) {
            boolean lessOrEqual = range[1] <= maxFps;
            if (lessOrEqual) {
                // Ranges starting at 16000 or more are skipped, so [15000,30000] beats
                // [30000,30000] here, where applyFpsRange would pick the latter; if every fitting
                // range starts at 16000 or above, nothing is set.
                if (range[0] < 16000 && (best == null || best[1] < range[1] || best[1] == range[1] && best[0] < range[0])) {
                    best = range;
                }
            }
        }

        if (best != null) {
            parameters.setPreviewFpsRange(best[0], best[1]);
        }
    }


}
