/*
 * Shows the camera preview on a TextureView and forwards texture availability, size changes and
 * destruction to a PreviewListener, with destruction reported through onCameraOpened. A
 * mirror_preview_vertically setting above 0 makes setTransform flip the view upside down.
 * setPreviewCamera binds the camera to the view's SurfaceTexture and starts the preview itself.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.belritra.picker.PickerSettings;

import java.io.IOException;

@TargetApi(14)
public class TextureViewPreview implements CameraPreview2 {

    TextureView textureView;
    private boolean mirrored = false;
    PreviewListener listener;

    @Override
    public View getView() {
        return getTextureView();
    }

    public TextureViewPreview(Context context, PickerSettings cfg, PreviewListener listener) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(textureListener);
        this.listener = listener;

        setPreviewConfig(cfg);
    }

    @Override
    public void setPreviewConfig(PickerSettings cfg) {
        // Any value above 0 turns mirroring on; it affects only later setTransform calls.
        mirrored = cfg.getProperty("mirror_preview_vertically") > 0;
    }

    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            listener.onPreviewSizeSet(TextureViewPreview.this, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            listener.onPreviewSizeChanged(TextureViewPreview.this, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            listener.onCameraOpened(TextureViewPreview.this);
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public void setTransform(final Matrix matrix) {
        // The caller's matrix is changed in place and applied later on the view's thread. Scaling
        // y by -1 and then shifting by the height maps y to height - y, so y 200 in a
        // 1000-pixel-high view lands at 800. A null matrix leaves the transform unchanged.
        if (matrix != null) {
            if (mirrored) {
                matrix.postScale(1, -1);
                matrix.postTranslate(0, textureView.getHeight());
            }
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    // Always set the transform on the main thread.
                    textureView.setTransform(matrix);
                }
            });
        }
    }

    @Override
    public void setPreviewCamera(Camera cam) throws IOException {
        // getSurfaceTexture returns null until the texture is available, so this has to follow
        // onPreviewSizeSet.
        cam.setPreviewTexture(textureView.getSurfaceTexture());
        cam.startPreview();
    }
}
