/*
 * Holds the camera screen's state as observable fields that the dialog's layout binds to, and runs
 * the capture cycle through a CameraView and a ThreadSafeCamera. startFocus focuses, plays the
 * shutter and takes a picture. onPhotoCaptured then stores the photo, shows a downscaled copy and
 * pauses the preview. From there, resetPreview restarts the preview and discards the stored
 * photos, or capture saves the first stored photo on a background thread, hands its file URI to
 * the listener and closes the view. updatePreviewBounds runs when the camera is ready and each
 * time the preview surface is ready, setting margins that fit the preview in the view with its
 * aspect ratio kept.
 */
package com.belritra.scandium.services.camera;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.ApplicationComponent;
import com.belritra.scandium.logging.ScreenMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CameraPresenter implements ThreadSafeCamera.CameraListener {

    public interface CaptureCallback {

        void onSuccess();

        void onFailure();
    }

    public interface CameraView {
        android.graphics.Point getViewSize();

        void requestFocus(ThreadSafeCamera.FocusCallback callback);

        void takePicture(ThreadSafeCamera.PictureCallback callback);

        void showPreview(CaptureCallback callback);

        void attachCamera();

        void pausePreview();

        void close();
    }

    public interface CameraPresenterListener {
        void onClosed();

        void onError(ErrorInfo errorInfo);

        void onCaptured(String uri);

        void onCancelled();
    }

    /**
     * Visibility values use View.VISIBLE, INVISIBLE and GONE, so the layout can bind them
     * directly.
     */
    public final ObservableInt captureProgress = new ObservableInt(View.GONE);
    public final ObservableInt captureButtonVisible = new ObservableInt(View.VISIBLE);
    public final ObservableBoolean cameraEnabled = new ObservableBoolean(true);
    public final ObservableFloat focusAlpha = new ObservableFloat(1f);
    public final ObservableInt previewVisible = new ObservableInt(View.GONE);
    public final ObservableField<Bitmap> capturedBitmap = new ObservableField<>();
    public final ObservableInt progressVisible = new ObservableInt(View.GONE);
    public final ObservableInt retakeVisible = new ObservableInt(View.VISIBLE);
    /**
     * These are margins around the preview; updatePreviewBounds sets left equal to right and top
     * equal to bottom.
     */
    public final ObservableInt previewLeft = new ObservableInt(0);
    public final ObservableInt previewTop = new ObservableInt(0);
    public final ObservableInt previewRight = new ObservableInt(0);
    public final ObservableInt previewBottom = new ObservableInt(0);

    private final CameraView view;
    private final ThreadSafeCamera camera;
    private final CameraPresenterListener listener;
    /**
     * Holds the photos taken since the last retake; capture uses only the first one.
     */
    private final List<CapturedPhoto> photos = new ArrayList<>();

    @Inject ScreenMetrics screenMetrics;

    private MediaActionSound shutterSound;

    public CameraPresenter(@NonNull ApplicationComponent component,
                           @NonNull ThreadSafeCamera threadSafeCamera,
                           @NonNull CameraView view,
                           @Nullable CameraPresenterListener listener) {

        this.camera = threadSafeCamera;
        // Registers for onReady and onError from the camera.
        this.camera.setListener(this);

        this.view = view;
        this.listener = listener;

        // Fills screenMetrics, which updatePreviewBounds and onPhotoCaptured read.
        component.inject(this);

        shutterSound = new MediaActionSound();
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public ThreadSafeCamera getCamera() {
        return camera;
    }

    private void onPhotoCaptured(CapturedPhoto photo) {
        photos.add(photo);

        // The photo is decoded with a sample factor based on the display width rather than at full
        // size.
        capturedBitmap.set(photo.decodeSampled(screenMetrics.getDisplaySize().x));

        progressVisible.set(View.VISIBLE);
        retakeVisible.set(View.INVISIBLE);
        captureButtonVisible.set(View.INVISIBLE);
        previewVisible.set(View.VISIBLE);

        // The view pauses the preview, which in CameraPreview also releases the camera.
        view.pausePreview();
    }

    // Callbacks
    public void onCancel() {
        // The view closes before the listener hears of the cancel.
        view.close();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if (listener != null) {
            listener.onError(errorInfo);
        }
    }

    @Override
    public void onReady() {
        updatePreviewBounds();
    }

    public void onCaptureRequested() {
        updatePreviewBounds();
    }

    private void updatePreviewBounds() {
        Camera.Size previewSize = camera.getPreviewSize();
        // A missing or zero-sized preview leaves the margins as they were, which also avoids
        // dividing by zero below.
        if (previewSize != null && previewSize.width != 0 && previewSize.height != 0) {
            boolean portrait = screenMetrics.isPortrait();

            // In portrait, the preview's width and height are swapped to match the rotated
            // display.
            int previewWidth = portrait ? previewSize.height : previewSize.width;
            int previewHeight = portrait ? previewSize.width : previewSize.height;
            android.graphics.Point viewSize = view.getViewSize();

            // Fits the preview inside the view keeping its aspect ratio. E.g. view 1080x1700,
            // preview 1440x1080 in portrait: 1080/1080 = 1.0 is not above 1700/1440, so width
            // fills, height = 1080*1440/1080 = 1440, margins 0 and 130.
            boolean scaleToHeight = (float) viewSize.x / previewWidth > (float) viewSize.y / previewHeight;

            int scaledWidth;
            int scaledHeight;
            if (scaleToHeight) {
                // E.g. for a 2000x1000 view and a 1440x1080 landscape preview, 1.39 > 0.93, so the
                // height fills. The width is 1000*1440/1080 = 1333, rounded down to 1328, and the
                // x margin is (2000-1328)/2 = 336.
                scaledHeight = viewSize.y;
                scaledWidth = scaledHeight * previewWidth / previewHeight;

                // round down to a multiple of 8
                scaledWidth -= scaledWidth % 8;
            } else {
                scaledWidth = viewSize.x;
                scaledHeight = scaledWidth * previewHeight / previewWidth;

                // round down to a multiple of 8
                scaledHeight -= scaledHeight % 8;
            }

            // The margins split the leftover space evenly; an odd leftover loses one pixel to
            // integer division.
            int xMargin = (viewSize.x - scaledWidth) / 2;
            int yMargin = (viewSize.y - scaledHeight) / 2;


            previewLeft.set(xMargin);
            previewTop.set(yMargin);
            previewRight.set(xMargin);
            previewBottom.set(yMargin);
        }
    }

    public void startFocus() {
        // Disables the capture control and dims the focus indicator until a picture arrives or
        // taking it throws.
        cameraEnabled.set(false);
        focusAlpha.set(0.5f);

        view.requestFocus(new ThreadSafeCamera.FocusCallback() {
            @Override
            public void onFocus(boolean result) {
                // The shutter plays once focusing ends, whether or not focus succeeded, and is
                // skipped after onDestroy has released the sound.
                if (shutterSound != null) {
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                }

                try {
                    view.takePicture(new ThreadSafeCamera.PictureCallback() {
                        @Override
                        public void onPhoto(CapturedPhoto photo) {
                            onPhotoCaptured(photo);
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            if (listener != null) {
                                listener.onError(error);
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    // Only a throw from takePicture restores the controls here; errors reported
                    // through the PictureCallback go straight to the listener.
                    e.printStackTrace();
                    cameraEnabled.set(true);
                    focusAlpha.set(1.0f);
                }
            }
        });
    }

    public void resetPreview() {
        // The captured image is hidden while the preview restarts.
        previewVisible.set(View.INVISIBLE);

        view.showPreview(new CaptureCallback() {
            @Override
            public void onSuccess() {
                progressVisible.set(View.GONE);
                retakeVisible.set(View.VISIBLE);
                cameraEnabled.set(true);
                focusAlpha.set(1.0f);
                captureButtonVisible.set(View.VISIBLE);
                // The discarded photos are dropped so that a later capture uses the new one.
                photos.clear();
            }

            @Override
            public void onFailure() {
                // If restarting failed, the captured image is shown again.
                previewVisible.set(View.VISIBLE);
            }
        });
    }

    public void capture() {
        view.pausePreview();
        captureProgress.set(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the UI thread because getUri may decode, rotate and write the full-size
                // image. With no listener or no photo nothing is saved, but the view still closes.
                if (listener != null && photos.size() > 0) {
                    try {
                        String photoUri = photos.get(0).getUri();

                        listener.onCaptured(photoUri);

                    } catch (IOException e) {
                        // A failed save reaches the listener as CAMERA_SAVE_FAILED with the
                        // exception's message.
                        listener.onError(new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_SAVE_FAILED, e.getLocalizedMessage()));
                    }
                }

                // The photos are cleared and the view closed whether or not the save succeeded.
                photos.clear();

                view.close();
                return null;
            }
        }.execute();
    }

    public void onRetake() {
        // Called each time the dialog is shown, so showing it again reattaches the camera.
        view.attachCamera();
    }

    public void onDestroy() {

        if (shutterSound != null) {
            // Nulled so that startFocus stops playing the sound after release.
            shutterSound.release();
            shutterSound = null;
        }

        if (listener != null) {
            // CameraService responds by releasing the camera and ending its thread.
            listener.onClosed();
        }
    }
}
