/*
 * Abstracts the view that shows camera frames: a controller reads its View, applies a display
 * Matrix to it, and hands it a Camera1 camera or picker settings, while PreviewListener reports
 * opening and size events back.
 */
package com.belritra.base.camera;

import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import com.belritra.picker.PickerSettings;

import java.io.IOException;

public interface CameraPreview2 {

    View getView();

    void setTransform(Matrix transform);

    void setPreviewCamera(Camera camera) throws IOException;

    void setPreviewConfig(PickerSettings pickerSettings);

    public interface PreviewListener {
        void onCameraOpened(CameraPreview2 preview);
        void onPreviewSizeChanged(CameraPreview2 preview, int width, int height);
        void onPreviewSizeSet(CameraPreview2 preview, int width, int height);
    }
}
