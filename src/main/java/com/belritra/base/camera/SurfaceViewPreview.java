/*
 * Shows the camera preview on a SurfaceView and reports the surface lifecycle to a
 * PreviewListener. Creation is reported with the view's current size, changes with the new size,
 * and destruction through onCameraOpened. setPreviewCamera only binds the camera to the holder, so
 * starting the preview is left to the caller. Preview settings and transforms are ignored.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belritra.picker.PickerSettings;

import java.io.IOException;

public class SurfaceViewPreview implements CameraPreview2 {

    SurfaceView surfaceView;
    PreviewListener listener;

    public SurfaceViewPreview(Context context, PreviewListener listener) {
        surfaceView = new SurfaceView(context);
        this.listener = listener;
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(holderCallback);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Sizes come from the view here, while surfaceChanged passes the size reported for the
            // surface.
            listener.onPreviewSizeSet(SurfaceViewPreview.this, surfaceView.getWidth(),
                                      surfaceView.getHeight());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            listener.onPreviewSizeChanged(SurfaceViewPreview.this, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            listener.onCameraOpened(SurfaceViewPreview.this);
        }
    };

    @Override
    public void setPreviewConfig(PickerSettings cfg) {
    }

    @Override
    public void setTransform(Matrix matrix) {
    }

    @Override
    public void setPreviewCamera(Camera cam) throws IOException {
        // Throws IOException when the holder's surface cannot be used for preview.
        cam.setPreviewDisplay(surfaceView.getHolder());
    }

}
