/*
 * Drives one Camera2 camera from open through capture-session setup and a repeating preview
 * request to close, handing each YUV frame with the latest capture result to a CameraListener.
 * open resolves the camera id, characteristics and preview size on the caller's thread. The device
 * callback then creates the capture session, and its onConfigured callback applies the stored
 * parameters and modifiers to the request builder and starts repeating it. Device, session,
 * reader, builder and last result are handled on the session thread, which most public methods
 * post to; the volatile fields let other threads read size, orientation and readiness. Parameters
 * and base modifiers outlive a close and reach every new builder, while pending modifiers are
 * applied once.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.belritra.base.camera.CameraController;
import com.belritra.base.camera.TextureViewPreview;
import com.belritra.base.camera.session.CaptureSession;
import com.belritra.base.camera.session.ResolutionDefault;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One Camera2 camera with a repeating preview request that feeds YUV frames to an ImageReader and,
 * when there is one, the preview texture. All camera work runs on the session's own thread; the
 * public methods only post to it, so they may be called from any thread.
 */
@TargetApi(21)
public class CameraSession {

    /** Changes a capture request. */
    public interface RequestModifier {
        /**
         * Always invoked on the session thread with the live repeating-request builder, from
         * applyAll, modifyRequest or modifyBaseRequest.
         */
        void modify(CaptureRequest.Builder builder);
    }

    private final CameraListener listener;
    private final HandlerThread thread;
    /**
     * The device, capture-session, capture and image callbacks are all registered with this
     * handler, as is every posted runnable, so they run one after another on the session thread.
     */
    private final Handler handler;

    private Context context = null;
    private TextureViewPreview preview = null;
    /**
     * Read only in open, so the default caps the preview at 1280x720 until another mode is set
     * before opening.
     */
    private CaptureSession resolutionMode = new ResolutionDefault();

    private CameraDevice device = null;
    private CameraCaptureSession captureSession = null;
    private ImageReader reader = null;
    private Surface previewSurface = null;
    private CaptureRequest.Builder builder = null;
    /**
     * The most recent completed capture result, attached to every frame; closeNow resets it to
     * null, so after a reopen frames are dropped until a new result arrives.
     */
    private TotalCaptureResult lastResult = null;
    private int displayOrientation = 0;

    /**
     * Written by open on the caller's thread and read from other threads through the getters,
     * hence volatile.
     */
    private volatile CameraCharacteristics characteristics = null;
    private volatile CaptureSession.PreviewSize previewSize = null;
    /**
     * Stays 90 when the camera reports no sensor orientation.
     */
    private volatile int sensorOrientation = 90;
    private volatile boolean frontFacing = false;
    /**
     * False while a capture session is being built or after close; triggerAutoFocus checks it
     * before sending a trigger.
     */
    private volatile boolean ready = false;
    private volatile boolean previewRunning = false;

    /** Set on every request built, in order. */
    private final Map<CaptureRequest.Key<?>, Object> parameters = new LinkedHashMap<CaptureRequest.Key<?>, Object>();
    /**
     * Never cleared, so each modifier is applied again to the fresh builder of every later capture
     * session.
     */
    private final List<RequestModifier> baseModifiers = new ArrayList<RequestModifier>();
    /** Modifiers given before the request existed, applied once it does. */
    private final List<RequestModifier> pendingModifiers = new ArrayList<RequestModifier>();

    public CameraSession(CameraListener listener) {
        this.listener = listener;
        thread = new HandlerThread("camera session");
        // The thread starts here so the handler exists before any open or post.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Opens the first camera facing the given way. Size and characteristics are known when this
     * returns; the camera itself opens on the session thread and reports onOpened, then
     * onConfigured.
     */
    public void open(CameraController.CameraFacing facing, Context context) {
        // Kept for the preview transform, which needs it for the display.
        this.context = context;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Any facing other than FRONT maps to the back lens.
            String cameraId = findCamera(manager, facing == CameraController.CameraFacing.FRONT
                    ? CameraMetadata.LENS_FACING_FRONT : CameraMetadata.LENS_FACING_BACK);
            if (cameraId == null) {
                // Status 2 is the error code CameraListener documents; the session stays unopened,
                // so a later open may retry.
                listener.onFailure(2, "No camera facing " + facing + ".");
                return;
            }
            characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // For example, a camera reporting 270 gets 270, while a missing value falls back to
            // 90.
            sensorOrientation = orientation != null ? orientation : 90;
            Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            frontFacing = lensFacing != null && lensFacing == CameraMetadata.LENS_FACING_FRONT;

            // Only YUV_420_888 sizes are offered, the format of the frame reader, so the chosen
            // size is one the reader can receive; with ResolutionDefault a 1920x1080 entry is
            // skipped and a 1280x720 one can win.
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            List<CaptureSession.PreviewSize> sizes = new LinkedList<CaptureSession.PreviewSize>();
            for (Size size : map.getOutputSizes(ImageFormat.YUV_420_888)) {
                sizes.add(new CaptureSession.PreviewSize(size.getWidth(), size.getHeight()));
            }
            previewSize = resolutionMode.selectPreviewSize(context, sizes);
            // The callbacks run on the session thread because they are posted to handler; the
            // actual open result arrives later in deviceCallback.
            manager.openCamera(cameraId, deviceCallback, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            listener.onFailure(2, "The camera could not be opened: " + e.getMessage());
        }
    }

    /**
     * Scans camera ids in the order the manager lists them and returns the first whose LENS_FACING
     * matches, or null when none does.
     */
    private static String findCamera(CameraManager manager, int lensFacing) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == lensFacing) {
                return id;
            }
        }
        return null;
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before createCaptureSession, which builds requests and the session from this
            // device.
            device = camera;
            listener.onOpened();
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Assigned so closeNow sees an open device, closes it and reports onClosed.
            device = camera;
            closeNow();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            device = camera;
            // Because device is set, closeNow reports onClosed before onError is passed on.
            closeNow();
            listener.onError(2, "Camera error " + error + ".");
        }
    };

    /** Any earlier capture session and frame reader are closed first. */
    private void createCaptureSession() {
        // Cleared so triggerAutoFocus does nothing until the new session is configured.
        ready = false;
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (reader != null) {
            reader.close();
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        List<Surface> surfaces = new ArrayList<Surface>();
        // At most two images are held; the listener takes only the latest, so a slow consumer
        // skips frames instead of queueing them.
        reader = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 2);
        reader.setOnImageAvailableListener(imageListener, handler);
        surfaces.add(reader.getSurface());
        // Without a preview, or before its texture exists, the reader is the only target.
        SurfaceTexture texture = preview != null ? preview.getTextureView().getSurfaceTexture() : null;
        if (texture != null) {
            // Sizes the texture's buffers to the preview size so both targets get frames of the
            // same dimensions.
            texture.setDefaultBufferSize(previewSize.width, previewSize.height);
            previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
        }
        try {
            // A fresh builder from the preview template loses earlier settings; onConfigured
            // restores them through applyAll before the first repeat.
            builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces) {
                builder.addTarget(surface);
            }
            device.createCaptureSession(surfaces, sessionCallback, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            listener.onFailure(2, "The camera session could not be created: " + e.getMessage());
        }
    }

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            captureSession = session;
            applyAll();
            // applyAll runs before repeat so the first repeating request already carries every
            // stored parameter and modifier.
            ready = true;
            previewRunning = true;
            repeat();
            updatePreviewTransform();
            listener.onConfigured(previewSize);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // ready stays false and no request is sent, so the camera remains open without
            // preview.
            listener.onFailure(2, "The camera session could not be configured.");
        }
    };

    @SuppressWarnings("unchecked")
    private void applyAll() {
        for (Map.Entry<CaptureRequest.Key<?>, Object> entry : parameters.entrySet()) {
            // The cast holds because setCaptureParameter only stores a key with a value of its own
            // type T.
            builder.set((CaptureRequest.Key<Object>) entry.getKey(), entry.getValue());
        }
        for (RequestModifier modifier : baseModifiers) {
            modifier.modify(builder);
        }
        for (RequestModifier modifier : pendingModifiers) {
            modifier.modify(builder);
        }
        pendingModifiers.clear();
    }

    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp,
                long frameNumber) {
            listener.onCaptureStarted(request, timestamp);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                TotalCaptureResult result) {
            // Frames are not matched to results by timestamp; each frame gets whatever result
            // completed last.
            lastResult = result;
        }
    };

    /** Frames arriving before any capture result are dropped. */
    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Takes the newest image and discards older ones; null when none is waiting.
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            }
            if (lastResult == null) {
                // The dropped image must be closed here, since holding it would use up one of the
                // reader's two buffers.
                image.close();
                return;
            }
            // Ownership of the image passes to the listener, which must close it.
            listener.onFrame(image, lastResult);
        }
    };

    private void repeat() {
        // Does nothing before a session is configured or after close.
        if (captureSession != null && builder != null) {
            try {
                // build snapshots the builder's current settings, and the new repeating request
                // replaces the previous one.
                captureSession.setRepeatingRequest(builder.build(), captureCallback, handler);
            } catch (CameraAccessException | IllegalStateException e) {
                listener.onError(2, "The capture request failed: " + e.getMessage());
            }
        }
    }

    private void updatePreviewTransform() {
        // Skipped until a preview is set and open has supplied a context and size.
        if (preview != null && previewSize != null && context != null) {
            preview.setTransform(PreviewMatrices.computePreviewMatrix(preview.getTextureView(),
                    displayOrientation, context, this));
        }
    }

    public void close() {
        // Posted so the close runs on the session thread after any work posted before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeNow();
            }
        });
    }

    private void closeNow() {
        // onClosed fires only when a device was open, so calling close twice reports it once.
        boolean wasOpen = device != null;
        ready = false;
        previewRunning = false;
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        // With no builder, modifyRequest queues modifiers as pending until the next session.
        builder = null;
        lastResult = null;
        if (wasOpen) {
            listener.onClosed();
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public Handler getHandler() {
        return handler;
    }

    /** An open camera is configured again to draw into the new preview. */
    public void setPreview(final TextureViewPreview preview) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Identity comparison: setting the same preview again does not rebuild the
                // session.
                boolean changed = CameraSession.this.preview != preview;
                CameraSession.this.preview = preview;
                // With no device yet, the preview is only stored and used by the next
                // createCaptureSession.
                if (changed && device != null) {
                    createCaptureSession();
                }
            }
        });
    }

    /** Used from the next open on. */
    public void setResolutionMode(CaptureSession resolutionMode) {
        this.resolutionMode = resolutionMode;
    }

    public void setDisplayOrientation(final int orientation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayOrientation = orientation;
                updatePreviewTransform();
            }
        });
    }

    public CameraCharacteristics getCharacteristics() {
        return characteristics;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPreviewRunning() {
        return previewRunning;
    }

    /** Kept for every request; sent with the next updateRepeatingRequest. */
    public <T> void setCaptureParameter(final CaptureRequest.Key<T> key, final T value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stored so it is also set on the builder of every later capture session.
                parameters.put(key, value);
                if (builder != null) {
                    // Changes the builder only; the camera sees it after the next repeat.
                    builder.set(key, value);
                }
            }
        });
    }

    public void updateRepeatingRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                repeat();
            }
        });
    }

    /** Starts one auto focus scan with the current request's mode and regions. */
    public void triggerAutoFocus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready && builder != null) {
                    // The START trigger goes out in one single capture, and IDLE is restored
                    // afterwards so the repeating request does not restart the scan on every
                    // frame.
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                    capture(builder.build());
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                }
            }
        });
    }

    /** Changes the repeating request once and sends it again. */
    public void modifyRequest(final RequestModifier modifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a builder the change is sent at once; otherwise it waits in
                // pendingModifiers for the next onConfigured.
                if (builder != null) {
                    modifier.modify(builder);
                    repeat();
                } else {
                    pendingModifiers.add(modifier);
                }
            }
        });
    }

    /** Applied to every request this session builds, now and after each new open. */
    public void modifyBaseRequest(final RequestModifier modifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Recorded first so it also reaches builders made after a reopen.
                baseModifiers.add(modifier);
                if (builder != null) {
                    modifier.modify(builder);
                    repeat();
                }
            }
        });
    }

    /** A new preview request to the frame reader, for single captures. */
    public CaptureRequest.Builder createRequestBuilder() {
        try {
            // Requires an open device and reader; the single request targets only the reader, so
            // its frame is not drawn to the preview, and an access failure is rethrown unchecked.
            CaptureRequest.Builder single = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            single.addTarget(reader.getSurface());
            return single;
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void capture(CaptureRequest request) {
        // Does nothing when no capture session exists; failures are reported as status 2 errors.
        if (captureSession != null) {
            try {
                captureSession.capture(request, captureCallback, handler);
            } catch (CameraAccessException | IllegalStateException e) {
                listener.onError(2, "The capture failed: " + e.getMessage());
            }
        }
    }

    public CaptureSession.PreviewSize getPreviewSize() {
        return previewSize;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }
}
