/*
 * Displays the ThreadSafeCamera preview on a TextureView and adds focus handling on top of it.
 * Whenever the surface becomes available or changes size, the preview is started again and the
 * PreviewListener is told it is ready. setCamera also starts the preview, so either may happen
 * first. Taps focus at the touched point, and requestFocus skips autofocus for 5 s after a
 * successful focus. Only the constructor taking an AttributeSet, the one used when inflating from
 * a layout, wires the surface listener, touch handling and focus sound.
 */
package com.belritra.scandium.services.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaActionSound;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.belritra.scandium.logging.Logger;

import java.util.Locale;

public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {
    private ThreadSafeCamera camera;
    private PreviewListener listener = null;
    /**
     * -1 means no successful focus since the last reset; otherwise it holds the time of the last
     * success in milliseconds.
     */
    private long lastFocusTime = -1;
    /**
     * Guards stopPreview, so stop and release are only sent after startPreview ran without
     * throwing.
     */
    private boolean previewStarted = false;

    private MediaActionSound shutterSound;
    /**
     * Lets onAttachedToWindow reload the sound that onDetachedFromWindow released. It is false in
     * the one-argument constructor, so that view never plays a sound.
     */
    private boolean useShutterSound = false;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are fractions of the view, e.g. a tap at x 540 on a 1080-wide view
                // gives 0.5, the same point autoFocus uses. The sound plays only on success.
                camera.focusAt(event.getX() / getWidth(), event.getY() / getHeight(), new ThreadSafeCamera.FocusCallback() {
                    @Override
                    public void onFocus(boolean result) {
                        if (result) {
                            lastFocusTime = System.currentTimeMillis();
                            if (shutterSound != null) {
                                shutterSound.play(MediaActionSound.FOCUS_COMPLETE);
                            }
                        }
                    }
                });
                // Consumes the touch.
                return true;
            }
        });
        shutterSound = new MediaActionSound();
        shutterSound.load(MediaActionSound.FOCUS_COMPLETE);
        useShutterSound = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useShutterSound && shutterSound == null) {
            shutterSound = new MediaActionSound();
            shutterSound.load(MediaActionSound.FOCUS_COMPLETE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCamera(ThreadSafeCamera camera) {
        this.camera = camera;
        startPreview();
    }

    public void takePicture(ThreadSafeCamera.PictureCallback callback) {
        this.camera.takePictureWith(callback);
    }

    public void pausePreview() {
        stopPreview();
    }

    public void resetFocus() {
        startPreview();
        lastFocusTime = -1;
    }

    public void requestFocus(final ThreadSafeCamera.FocusCallback callback) {
        // E.g. with the last success at 10000 ms, a request at 13000 ms answers true at once
        // without focusing, while one at 15000 ms focuses again.
        if (lastFocusTime == -1 || System.currentTimeMillis() - lastFocusTime >= 5000) {
            autoFocus(new ThreadSafeCamera.FocusCallback() {
                @Override
                public void onFocus(boolean result) {
                    if (result) {
                        lastFocusTime = System.currentTimeMillis();
                    }
                    // The caller hears the result even when focusing failed.
                    callback.onFocus(result);
                }
            });
        } else {
            callback.onFocus(true);
        }
    }

    private void autoFocus(ThreadSafeCamera.FocusCallback callback) {
        this.camera.focusAt(0.5f, 0.5f, callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview();

        if (listener != null) {
            listener.onPreviewReady();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        startPreview();

        if (listener != null) {
            listener.onPreviewReady();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void startPreview() {
        if (camera != null) {
            // Orientation, texture and start are queued on the camera thread in that order.
            camera.updateDisplayOrientation();
            try {
                camera.setPreviewTexture(CameraPreview.this);
                camera.startPreview();
                previewStarted = true;
            } catch (Exception e) {
                Logger.debug("CameraPreview", String.format(Locale.US, "Error starting camera preview: %s", e.getMessage()));
            }
        }

    }

    /**
     * Also releases the camera. Errors are ignored and the flag is cleared either way, so a second
     * call does nothing.
     */
    private void stopPreview() {
        if (previewStarted) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                // failures while stopping the preview are ignored
            }
            previewStarted = false;
        }
    }

    public interface PreviewListener {
        void onPreviewReady();
    }
}
