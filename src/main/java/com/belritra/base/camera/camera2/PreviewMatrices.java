/*
 * Builds Matrix transforms that fit a camera preview into a TextureView. computePreviewMatrix
 * takes the session's preview size, centers it on the view, rotates it by the sensor angle
 * combined with display rotation, and scales it by the larger axis ratio. computeViewMatrix swaps
 * preview dimensions in portrait, then picks a crop transform when the crop rect is shorter than
 * full height, or a centered stretch otherwise. Every method is static and keeps no state between
 * calls.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.TextureView;

import com.belritra.base.camera.CameraController;
import com.belritra.base.display.DisplayUtils;

@TargetApi(21)
public final class PreviewMatrices {

    public static Matrix computePreviewMatrix(TextureView preview, int displayRotation, Context context, CameraSession session) {

        int previewHeight = session.getPreviewSize().height;
        int previewWidth = session.getPreviewSize().width;

        // Preview width and height are swapped when the natural orientation is not 1.
        if (DisplayUtils.getNaturalOrientation(context) != 1) {
            int tmp = previewHeight;
            previewHeight = previewWidth;
            previewWidth = tmp;
        }

        // The source rect is built with height across and width down, then centered on the view's
        // center.
        RectF sourceRect = new RectF(0, 0, previewHeight, previewWidth);
        int previewWidth2 = preview.getWidth();
        int previewHeight2 = preview.getHeight();
        RectF targetRect = new RectF(0, 0, previewWidth2, previewHeight2);

        float centerX = targetRect.centerX();
        float centerY = targetRect.centerY();

        sourceRect.offset(centerX - sourceRect.centerX(), centerY - sourceRect.centerY());

        // Sensor orientation is negated and negated back for front cameras before display rotation
        // is added and the sum normalized.
        int sensorOrientation = -session.getSensorOrientation();
        int deviceOrientation = session.isFrontFacing() ? -sensorOrientation : sensorOrientation;
        int angle = CameraController.normalizeAngle(deviceOrientation + displayRotation);

        // Swap the dimensions if the rotation is 0 or 180 degrees.
        if (angle % 180 == 0) {
            int length = previewWidth;
            previewWidth = previewHeight;
            previewHeight = length;
        }

        // Scale factor on the x-axis
        float scaleX = (float) previewWidth2 / previewWidth;
        // Scale factor on the y-axis
        float scaleY = (float) previewHeight2 / previewHeight;
        // Takes the larger ratio; for a 1080×1920 view and a 960×1280 preview, 1.125 and 1.5 give
        // 1.5.
        float scale = Math.max(scaleX, scaleY);

        Matrix matrix = new Matrix();

        // Set the scale and post rotate to be applied to the view
         matrix.setRectToRect(targetRect, sourceRect, Matrix.ScaleToFit.FILL);
        matrix.postRotate(angle, centerX, centerY);
        matrix.postScale(scale, scale, centerX, centerY);

        return matrix;
    }

    public static Matrix computeViewMatrix(TextureView preview, Context context, int previewWidth, int previewHeight, RectF cropRect) {
        int targetWidth = preview.getWidth();
        int targetHeight = preview.getHeight();
        // In any non-landscape orientation, preview width and height are swapped before the ratios
        // are taken.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!landscape) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }
        float scaleX = (float) targetWidth / previewWidth;
        // Dividing by crop height stretches the visible slice; a target height of 1000, a preview
        // height of 500 and a crop height 0.5 give 1000 / 250 = 4.
        float scaleY = targetHeight / (previewHeight * cropRect.height());

        boolean cropped = cropRect.height() < 1f;
        // The centered variant receives target dimensions, which it uses as the pivot.
        Matrix matrix = cropped ? computeCropMatrix(previewWidth, previewHeight, targetWidth, targetHeight, scaleX, scaleY, cropRect) : computeCenterScaleMatrix(targetWidth, targetHeight, scaleX, scaleY);
        return matrix;
    }

    private static Matrix computeCenterScaleMatrix(int previewWidth, int previewHeight, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        // Stretches the axis with the smaller ratio by the ratio of the two; scaleX 1 and scaleY 2
        // scale x by 2 about the center.
        if (scaleX < scaleY) {
            matrix.setScale(scaleY / scaleX, 1f, previewWidth / 2, previewHeight / 2);
        } else {
            matrix.setScale(1f, scaleX / scaleY, previewWidth / 2, previewHeight / 2);
        }
        return matrix;
    }

    private static Matrix computeCropMatrix(int previewWidth, int previewHeight, int targetWidth, int targetHeight, float scaleX, float scaleY, RectF cropRect) {
        Matrix matrix = new Matrix();
        // Uses the larger ratio on both axes, pivoting at top center, then shifts up by the crop
        // top measured in scaled preview pixels.
        float correctedScaleY = scaleY > scaleX ? scaleY : scaleX;
        matrix.setScale(previewWidth * correctedScaleY / targetWidth, previewHeight * correctedScaleY / targetHeight, targetWidth / 2, 0);
        matrix.postTranslate(0, -correctedScaleY * cropRect.top * previewHeight);
        return matrix;
    }

}
