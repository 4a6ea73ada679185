/*
 * Runs a camera capture on request. It first checks that the device has a camera and gets the
 * CAMERA permission through PermissionRequest on a main-thread handler. It then creates a
 * ThreadSafeCamera and shows a CameraDialog, whose presenter callbacks an inner adapter turns into
 * CaptureListener calls. The camera and dialog fields are shared with the lifecycle methods: pause
 * stops and releases the camera, resume asks for permission again and reattaches the camera to the
 * dialog, and stop dismisses the dialog and ends the camera thread. The presenter's onClosed also
 * clears both fields.
 */
package com.belritra.scandium.services.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.services.camera.settings.CameraSettings;
import com.belritra.scandium.services.permission.PermissionRequest;

public class CameraService {
    private final PermissionRequest permissionRequester;
    private final Context context;
    /**
     * The handler is bound to the main looper, so permission callbacks and closeDialog's dismissal
     * run on the UI thread.
     */
    private final Handler handler;
    private ThreadSafeCamera camera;
    private CameraDialog dialog;
    private boolean paused = false;
    /**
     * After the first resume, later resumes no longer ask again once permission has been denied.
     */
    private boolean resumedOnce = false;

    public CameraService(Context context, PermissionRequest.PermissionProvider permissionProvider) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.permissionRequester = new PermissionRequest(
                permissionProvider, Manifest.permission.CAMERA, R.string.camera_permission_title, R.string.camera_permission_message_camera);
    }

    public void capture(final CameraSettings settings, final CaptureListener listener) {
        PackageManager packageManager = context.getPackageManager();
        // Without a camera, the listener gets CAMERA_NOT_AVAILABLE at once and no permission is
        // requested.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            listener.onError(new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_NOT_AVAILABLE));
            return;
        }

        permissionRequester.requestPermissionOnHandler(new PermissionRequest.ActionCallback() {
            @Override
            public void onGranted() {
                // Each grant makes a new camera thread and dialog and overwrites the fields.
                camera = new ThreadSafeCamera(context, settings);

                dialog = new CameraDialog(context, ScandiumApplication.applicationComponent, camera, new PresenterCallbackAdapter(listener));
                dialog.show();
            }

            @Override
            public void onDenied() {
                listener.onError(new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_NO_PERMISSION));
            }
        }, handler, true);
    }

    public void closeDialog() {
        // Posting to the handler lets this be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void resume() {
        paused = false;
        Logger.info("CameraService", "Resuming camera (" + toString() + ")");

        // Without a dialog there is nothing to reattach, and resumedOnce stays false.
        if (dialog != null) {
            // only the first resume asks again after a denial
            final boolean attemptIfAlreadyDenied = !resumedOnce;
            permissionRequester.requestPermissionOnHandler(new PermissionRequest.ActionCallback() {

                @Override
                public void onGranted() {
                    if (camera != null) {
                        dialog.attachCamera();
                    }
                }

                @Override
                public void onDenied() {
                }
            }, handler, attemptIfAlreadyDenied);
            resumedOnce = true;
        }
    }

    public void pause() {
        paused = true;

        Logger.info("CameraService", "Pausing camera (" + toString() + ")");

        // Stops the preview, waiting for the camera thread, and then releases the camera. The
        // thread keeps running so resume can attach the camera again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    public void stop() {

        if (dialog != null) {
            dialog.dismiss();
        }

        Logger.info("CameraService", "Stopping camera in onDestroy");

        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            // quitSafely lets the queued release message run before the thread stops.
            camera.quitSafely();
        }
        // Both fields are cleared even when camera was already null, so repeated calls do nothing
        // more.
        camera = null;
        dialog = null;
    }

    private class PresenterCallbackAdapter implements CameraPresenter.CameraPresenterListener {
        private final CaptureListener listener;

        public PresenterCallbackAdapter(CaptureListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCaptured(String uri) {
            listener.onCaptured(uri);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            listener.onError(errorInfo);
        }

        @Override
        public void onClosed() {
            releaseCamera();
        }

        @Override
        public void onCancelled() {
            // A cancel reaches the caller as a CAMERA_CANCELED error, because CaptureListener has
            // no cancel callback.
            listener.onError(new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_CANCELED));
        }
    }


    // Public interface
    public interface CaptureListener {
        void onCaptured(String uri);

        void onError(ErrorInfo errorInfo);
    }
}
