/*
 * Sets exposure compensation on a camera2 session together with a matching contrast tone curve.
 * applyExposureCompensation takes the caller's EV or a model-dependent default, then installs a
 * base-request modifier. That modifier clamps the value into the camera's compensation range,
 * writes it, and builds a tone curve whose input axis is scaled by 2 to the power of bias plus
 * compensation in EV. isExposureCompensationSupported is a separate static check that needs a real
 * compensation range and contrast-curve tonemap support. Default EV, bias and curve shape vary by
 * device model through CameraConfig.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.TonemapCurve;
import android.os.Build;
import android.util.Range;
import android.util.Rational;

import com.belritra.base.camera.MathUtils;
import com.belritra.base.camera2.CameraConfig;

@TargetApi(21)
class ExposureCompensator implements ExposureController {

    /**
     * Returns false when the camera reports no tonemap modes.
     */
    private static boolean hasContrastCurveMode(CameraCharacteristics characteristics) {
        int[] tonemapModes = characteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES);
        if (tonemapModes != null) {
            for (int mode : tonemapModes) {
                if (mode == CameraMetadata.TONEMAP_MODE_CONTRAST_CURVE) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns false for one model family; otherwise it needs a range with distinct bounds plus a
     * step, and contrast-curve support; for example, a range of [0, 0] gives false.
     */
    static boolean isExposureCompensationSupported(CameraCharacteristics characteristics) {
        String modelNormalized = CameraConfig.normalizeModel(Build.MODEL);
        if (CameraConfig.isGalaxyS8Plus(modelNormalized)) {
            return false;
        }

        Range<Integer> exposureCompensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Rational exposureCompensationStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        if (exposureCompensationRange != null && exposureCompensationStep != null) {
            if (exposureCompensationRange.getUpper() != null && exposureCompensationRange.getLower() != null && !exposureCompensationRange.getUpper().equals(exposureCompensationRange.getLower())) {
                return hasContrastCurveMode(characteristics);
            }
        }
        return false;
    }

    /**
     * The array holds interleaved input and output pairs, as TonemapCurve expects, and only inputs
     * are scaled by t. For the listed models an extra (1, 1) point is added, so with t = 0.5 the
     * curve has points up to input 0.5 and then up to 1.
     */
    private float[] buildToneCurve(float t) {
        if (needsCurveOverride()) {
            return new float[] {0.0f * t, 0.0f,
                    0.0667f * t, 0.292f,
                    0.1333f * t, 0.4002f,
                    0.2f * t, 0.4812f,
                    0.2667f * t, 0.5484f,
                    0.3333f * t, 0.6069f,
                    0.4f * t, 0.6594f,
                    0.4667f * t, 0.7072f,
                    0.5333f * t, 0.7515f,
                    0.6f * t, 0.7928f,
                    0.6667f * t, 0.8317f,
                    0.7333f * t, 0.8685f,
                    0.8f * t, 0.9035f,
                    0.8667f * t, 0.937f,
                    0.9333f * t, 0.9691f,
                    1.0f * t, 1.0f,
                    1.0f, 1.0f
            };
        } else {
            return new float[]{0.0f * t, 0.0f,
                    0.0667f * t, 0.292f,
                    0.1333f * t, 0.4002f,
                    0.2f * t, 0.4812f,
                    0.2667f * t, 0.5484f,
                    0.3333f * t, 0.6069f,
                    0.4f * t, 0.6594f,
                    0.4667f * t, 0.7072f,
                    0.5333f * t, 0.7515f,
                    0.6f * t, 0.7928f,
                    0.6667f * t, 0.8317f,
                    0.7333f * t, 0.8685f,
                    0.8f * t, 0.9035f,
                    0.8667f * t, 0.937f,
                    0.9333f * t, 0.9691f,
                    1.0f * t, 1.0f
            };
        }
    }

    private boolean needsCurveOverride() {
        return (Build.MODEL.equals("HUAWEI VNS-L31"))
                || (Build.MODEL.equals("MHA-L29"));
    }

    @Override
    public void applyExposureCompensation(final CameraSession session, Float zoomExposure) {
        String modelNormalized = CameraConfig.normalizeModel(Build.MODEL);
        float defaultExposure = getDefaultExposureEv();

        // A null caller value selects the model default.
        final float targetEv = zoomExposure != null ? zoomExposure : defaultExposure;

        // The computation runs inside the modifier, so characteristics are read when the base
        // request is built.
        session.modifyBaseRequest(new CameraSession.RequestModifier() {
            @Override
            public void modify(CaptureRequest.Builder cb) {

                CameraCharacteristics characteristics = session.getCharacteristics();

                Range<Integer> exposureCompensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                Rational exposureCompensationStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
                // If the camera reports no range or step, the request is left unchanged.
                if (exposureCompensationRange == null || exposureCompensationStep == null) {
                    return;
                }

                float step = exposureCompensationStep.floatValue();
                int minExposureCompensation = exposureCompensationRange.getLower();
                int maxExposureCompensation = exposureCompensationRange.getUpper();

                // The result is a count of compensation steps; multiplied by step it gives EV. For
                // example, -6 steps of 1/3 is -2 EV, which with bias 0 gives t = 2^-2 = 0.25, and
                // with bias -0.5 gives about 0.177.
                int correctedExposure = MathUtils.clamp(targetEv, step, minExposureCompensation, maxExposureCompensation);
                cb.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, correctedExposure);
                float bias = (float) Math.pow(2, getExposureBias() + correctedExposure * step);
                float[] curve = buildToneCurve(bias);
                cb.set(CaptureRequest.TONEMAP_MODE, CameraMetadata.TONEMAP_MODE_CONTRAST_CURVE);
                TonemapCurve tc = new TonemapCurve(curve, curve, curve);
                cb.set(CaptureRequest.TONEMAP_CURVE, tc);

            }
        });
    }

    /**
     * -1 EV for one model family and -2 EV for all others.
     */
    private static float  getDefaultExposureEv() {
        String modelNormalized = CameraConfig.normalizeModel(Build.MODEL);
        float defaultExposure = CameraConfig.isGalaxyS7(modelNormalized) ? -1f : -2f;
        return defaultExposure;
    }

    @Override
    public void onCaptureCompleted(final CaptureRequest request, final long timestamp) {
    }

    /**
     * -0.5 for two model families and 0 for others; it is added to the compensation EV before the
     * power of two.
     */
    private float getExposureBias() {
        String modelNormalized = CameraConfig.normalizeModel(Build.MODEL);
        return CameraConfig.isGalaxyS8(modelNormalized) || CameraConfig.isGalaxyS7(modelNormalized) ? -0.5f : 0f;
    }

}
