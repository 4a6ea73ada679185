/*
 * Runs camera work on its own HandlerThread. Each public command becomes a Message with a code
 * from 0 to 6, sent to a ThreadSafeCameraHandler built on this thread's looper, so callers never
 * touch the camera themselves and, apart from stopPreview, do not wait for it. Camera events reach
 * registered CameraListeners through a separate CameraListenerThread. An OrientationMonitor
 * supplies the device rotation attached to each picture request, and quitSafely ends all three.
 */
package com.belritra.scandium.services.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.TextureView;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.orientation.OrientationMonitor;
import com.belritra.scandium.services.camera.settings.CameraSettings;

import java.io.Serializable;
import java.util.concurrent.CyclicBarrier;

public class ThreadSafeCamera extends HandlerThread {
    private final ThreadSafeCameraHandler handler;
    private final OrientationMonitor orientationListener;

    private final CameraListenerThread cameraThreadCallbacks;

    public ThreadSafeCamera(Context context, CameraSettings settings) {
        super("ThreadSafeCamera");
        orientationListener = new OrientationMonitor(context);
        // Enabled until quitSafely; takePictureWith reads its rotation.
        orientationListener.enable();

        cameraThreadCallbacks = new CameraListenerThread();

        // Must come before getLooper, which returns null for a thread that has not been started.
        start();
        handler = new ThreadSafeCameraHandler(context, getLooper(), settings, cameraThreadCallbacks);
    }

    public synchronized void setListener(CameraListener listener) {
        cameraThreadCallbacks.addListener(listener);
    }

    public Camera.Size getPreviewSize() {
        // Read directly from the handler on the caller's thread, not through a message.
        return handler.getPreviewSize();
    }

    public void startPreview() {
        handler.sendMessage(handler.obtainMessage(0));
    }

    public void stopPreview() {
        // blocks until the camera thread has handled the message
        CyclicBarrier barrier = new CyclicBarrier(2);
        handler.sendMessage(handler.obtainMessage(1, barrier));
        try {
            // Returns only once a second party awaits the barrier sent with message 1; an
            // interruption or broken barrier is printed and the call returns.
            barrier.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * Ends this object's life: the camera thread stops once the messages already sent are handled,
     * and the orientation monitor and the listener thread stop with it.
     */
    @Override
    public boolean quitSafely() {
        orientationListener.disable();
        cameraThreadCallbacks.quitSafely();
        return super.quitSafely();
    }

    public void setPreviewTexture(TextureView previewTexture) {
        handler.sendMessage(handler.obtainMessage(3, previewTexture));
    }

    public void takePictureWith(PictureCallback callback) {
        // The rotation is read on the calling thread when the request is sent, and it travels as
        // arg1.
        int orientation = orientationListener.getRotation();
        // obtain a message using obtainMessage() and pass the callback as the message's obj
        handler.sendMessage(handler.obtainMessage(4, orientation, 0, callback));
    }

    public void focusAt(float x, float y, FocusCallback callback) {
        Bundle data = new Bundle();
        data.putFloat("x", x);
        data.putFloat("y", y);
        // FocusCallback extends Serializable so that it can be stored in the Bundle.
        data.putSerializable("callback", callback);

        handler.sendMessage(handler.obtainMessage(5, data));
    }

    public void updateDisplayOrientation() {
        handler.sendMessage(handler.obtainMessage(6));
    }

    public interface CameraListener {
        void onReady();
        void onError(ErrorInfo errorInfo);
    }

    public interface FocusCallback extends Serializable {
        void onFocus(boolean result);
    }

    public interface PictureCallback {
        void onPhoto(CapturedPhoto photo);
        void onError(ErrorInfo errorInfo);
    }
}
