/*
 * Holds the state shared by camera backends (facing, zoom, focus, torch, resolution session,
 * preview size and transform) and a set of weakly held CameraListener objects, while subclasses
 * implement opening, preview, zoom and focus for one camera API. The static factories choose
 * Camera1 or Camera2 through selectCameraApi and build a matching controller and preview view from
 * it. The usual order is setup with a CameraConfig and FrameCallback, then start, which calls
 * setPreviewRunning, startPreview and open in turn. setState and setFocus are final gates in front
 * of the abstract applyState and applyFocus.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.belritra.base.camera.camera2.Camera2Device;
import com.belritra.base.camera.camera2.PreviewMatrices;
import com.belritra.base.camera2.CameraConfig;
import com.belritra.base.camera.session.CaptureSession;
import com.belritra.base.camera.session.ResolutionDefault;
import com.belritra.base.camera.session.ResolutionHigh;
import com.belritra.base.camera.session.ResolutionMax;
import com.belritra.base.util.ObservableValue;
import com.belritra.base.util.ValueListener;
import com.belritra.picker.PickerSettings;
import com.belritra.engine.TorchFlickerSettings;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public abstract class CameraController {

    public static enum CameraFacing {
        BACK,
        FRONT;

    }

    public static enum CameraApi {
        CAMERA1,
        CAMERA2;
    }

    static float invalidValue = -1.f;

    /**
     * Replaced with params.copy() by setCameraParameters, but only when the new object differs by
     * equals.
     */
    protected TorchFlickerSettings parameters = new TorchFlickerSettings();
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    protected CameraConfig cameraConfig;
    /**
     * setup overwrites this with the session from CameraConfig.createSession, so a mode chosen
     * through setResolutionMode before setup is lost.
     */
    protected CaptureSession resolutionMode = null;
    protected FrameCallback handler;
    protected CameraFacing facing = CameraFacing.BACK;
    CameraFacing currentFacing = CameraFacing.BACK;
    protected CameraPreview2 preview = null;
    /**
     * Focus request held back by setFocus while isFocusReady is false; a later held-back request
     * overwrites it.
     */
    protected FocusConfig pendingFocus = null;
    protected Float zoom = null;
    protected int previewWidth;
    protected int previewHeight;
    /**
     * Last value passed to setState, starting at 0; setState compares against it so applyState
     * runs only on a change.
     */
    private int state = 0;
    protected RectF previewRect;
    boolean mirrored = false;
    /**
     * Both stay at -1 until setTargetSize is called.
     */
    int targetHeight = -1;
    int targetWidth = -1;
    /**
     * Holds the current zoom level, starting at 0; getZoomLevel reads its value and the add and
     * remove methods register listeners on it.
     */
    protected ObservableValue<Integer> zoomListeners = new ObservableValue<Integer>(0);
    protected boolean torchEnabled = false;
    /**
     * Listeners are held by WeakReference, so registering does not keep them alive; cleared
     * references stay in the set and are skipped when notifying.
     */
    private HashSet<WeakReference<CameraListener>> callbacks = new HashSet<>();

    public void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public void addZoomListener(ValueListener<Integer> listener) {
        zoomListeners.addListener(listener);
    }

    public void removeZoomListener(ValueListener<Integer> listener) {
        zoomListeners.removeListener(listener);
    }

    public void setTorch(boolean torchEnabled){ this.torchEnabled = torchEnabled; }

    /**
     * Builds the capture session from the config, replacing any mode set earlier through
     * setResolutionMode, and keeps the frame callback.
     */
    public void setup(CameraConfig config, FrameCallback callback) {
        cameraConfig = config;
        resolutionMode = cameraConfig.createSession();
        handler = callback;
    }

    public void setMirrored(boolean isMirrored) {
        mirrored = isMirrored;
    }

    /**
     * An exception from open is printed and not rethrown, so start never reports it to the caller.
     */
    public void start(Context context) {
        setPreviewRunning(false);
        startPreview();
        try {
            open(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps state codes to listener calls: 0 sends onCameraChanged with currentFacing and the
     * preview size, 1 sends onCameraOpened, 2 sends onError with msg, and any other code does
     * nothing. The callbacks lock is held for the whole dispatch.
     */
    protected void notifyCallbacks(int state, String msg) {
        synchronized (callbacks) {
            switch (state) {

                case 0:
                    for (WeakReference<CameraListener> callbackRef : callbacks) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onCameraChanged(this, currentFacing, previewWidth, previewHeight);
                        }
                    }
                    break;
                case 1:
                    for (WeakReference<CameraListener> callbackRef : callbacks) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onCameraOpened(this);
                        }
                    }
                    break;
                case 2:
                    for (WeakReference<CameraListener> callbackRef : callbacks) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onError(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void stop() {
        setPreviewRunning(true);
    }

    /**
     * WeakReference does not override equals, so the HashSet alone would accept the same listener
     * twice; the loop compares live referents by identity and returns early when the listener is
     * already registered.
     */
    public void addCallback(CameraListener helper) {
        synchronized (callbacks) {
            for (WeakReference<CameraListener> callback : callbacks) {
                if (callback.get() != null && callback.get() == helper) {
                    return;
                }
            }
            callbacks.add(new WeakReference<CameraListener>(helper));
        }
    }

    public void setPreviewRect(RectF rect) {
        previewRect = rect;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public void setFacing(CameraFacing facing) {
        this.facing = facing;
    }

    /**
     * Does nothing while no preview is attached. Only a TextureView gets a matrix computed from
     * the preview size, previewRect and display; any other view gets an identity Matrix.
     */
    protected void updateTransform(Context context) {
        if (preview != null) {
            Matrix transform;
            if (preview.getView() instanceof TextureView) {
                transform = PreviewMatrices.computeViewMatrix((TextureView) preview.getView(),
                        context, previewWidth, previewHeight, previewRect);
            } else {
                transform = new Matrix();
            }
            preview.setTransform(transform);
        }
    }

    /**
     * Front camera: 360 - (sensor + display); back camera: sensor - display, then normalized. E.g.
     * front with sensor 270 and display 90 gives 0; back with sensor 90 and display 270 gives
     * -180, normalized to 180.
     */
    public int getDisplayOrientation(Context context) {
        int sensorOrientation = getSensorOrientation();
        int displayRotation = getDisplayRotation(context);
        int result;
        if (isFrontFacing()) {
            result = 360 - (sensorOrientation + displayRotation);
        } else {
            result = sensorOrientation - displayRotation;
        }
        return normalizeAngle(result);
    }

    /**
     * Java % keeps the sign of the dividend, so adding 360 before the second % maps negatives into
     * 0..359: -180 gives (-180 + 360) % 360 = 180, and 450 gives 90.
     */
    public static int normalizeAngle(int angle) {
        return (angle % 360 + 360) % 360;
    }

    /**
     * Converts the default display's Surface rotation constant to degrees; a null context or an
     * unlisted rotation yields 0.
     */
    public static int getDisplayRotation(Context context) {
        int result = 0;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    result = 0;
                    break;
                case Surface.ROTATION_90:
                    result = 90;
                    break;
                case Surface.ROTATION_180:
                    result = 180;
                    break;
                case Surface.ROTATION_270:
                    result = 270;
                    break;
            }
        }
        return result;
    }

    public abstract float getMaxZoom();

    public void setZoom(Float zoom) {
        this.zoom = zoom;
    }

    public abstract void setZoomLevel(float zoomLevel);

    /**
     * 0 selects ResolutionDefault, 1 ResolutionHigh and 2 ResolutionMax; the current session
     * object is kept when it already has the requested type, and any other value throws
     * RuntimeException.
     */
    public void setResolutionMode(int resolutionMode) {
        switch (resolutionMode) {
            case 0:
                if (this.resolutionMode == null || !(this.resolutionMode instanceof ResolutionDefault)) {
                    this.resolutionMode = new ResolutionDefault();
                }
                break;
            case 1:
                if (this.resolutionMode == null || !(this.resolutionMode instanceof ResolutionHigh)) {
                    this.resolutionMode = new ResolutionHigh();
                }
                break;
            case 2:
                if (this.resolutionMode == null || !(this.resolutionMode instanceof ResolutionMax)) {
                    this.resolutionMode = new ResolutionMax();
                }
                break;
            default:
                throw new RuntimeException("Unknown resolution mode: " + resolutionMode);
        }
    }

    public abstract void open(Context context) throws Exception;

    public abstract boolean attachPreview(CameraPreview2 preview);

    protected abstract void applyFocus(FocusConfig config);

    public boolean isTorchOn() {
        return !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    public abstract boolean isZoomSupported();

    public abstract void release(Context context);

    protected abstract void setPreviewRunning(boolean running);

    public abstract boolean isPreviewRunning();

    protected abstract void applyState(int state);

    /**
     * Unboxes the observed value, which starts at 0.
     */
    public int getZoomLevel() {
        Integer value = zoomListeners.getValue();
        return value.intValue();
    }

    public abstract void startPreview();

    public abstract void setDisplayOrientation(int orientation);

    public abstract int getPreviewFps();

    public abstract boolean isFocusSupported();

    public abstract boolean isFocusReady();

    public abstract void unlockFocus();

    /**
     * Repeating the current state does nothing, so applyState only ever sees changes.
     */
    public final void setState(int state) {
        if (this.state != state) {
            this.state = state;
            applyState(state);
        }
    }

    /**
     * IGNORE requests are dropped. When focus is not ready the config is parked in pendingFocus
     * instead of applied; this method does not apply it later.
     */
    public final void setFocus(FocusConfig config) {
        if (config.mode != FocusConfig.FocusMode.IGNORE) {
            if (!isFocusReady()) {
                pendingFocus = config;
            } else {
                applyFocus(config);
            }
        }
    }

    /**
     * A null or equal params leaves everything unchanged; when the new params differ and the state
     * is not 2, they are only stored.
     */
    public void setCameraParameters(TorchFlickerSettings params) {
        boolean changed = (params != null) && !params.equals(parameters);

        if (changed) {
            parameters = params.copy();

            // Cycle the state so the new parameters are applied
            if (state == 2) {
                // setState(2) alone would do nothing because the state is already 2; passing
                // through 1 makes applyState run for 1 and then for 2.
                setState(1);
                setState(2);
            }
        }
    }

    public abstract int getSensorOrientation();

    public abstract boolean isFrontFacing();

    /**
     * Below API 21 (LOLLIPOP) the result is CAMERA1. Otherwise the picker property
     * enable_camera2_api decides: 1 forces CAMERA2, 0 forces CAMERA1, and any other value gives
     * CAMERA2 only when the config reports smooth focus mode support. E.g. a value of 5 with a
     * config lacking it gives CAMERA1.
     */
    public static CameraApi selectCameraApi(PickerSettings settings, CameraConfig config) {
        CameraApi result;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result = CameraApi.CAMERA1;
        }
        else {
            int enableCamera2Api = settings.getProperty("enable_camera2_api");

            if (enableCamera2Api == 1) {
                result = CameraApi.CAMERA2;
            } else if (enableCamera2Api == 0) {
                result = CameraApi.CAMERA1;
            } else if (config.supportsSmoothFocusMode()) {
                result = CameraApi.CAMERA2;
            } else {
                result = CameraApi.CAMERA1;
            }
        }

        return result;
    }

    /**
     * Uses the same selectCameraApi choice as createController, so both agree for the same
     * settings and config. Under CAMERA1 the config's isSupported picks TextureViewPreview over
     * SurfaceViewPreview; CAMERA2 always gets a TextureView, for which updateTransform computes a
     * matrix.
     */
    public static CameraPreview2 createCameraPreview(Context context,
                                                     CameraPreview2.PreviewListener previewListener,
                                                     CameraConfig cameraConfig, PickerSettings settings) {
        CameraPreview2 preview;
        CameraApi cameraApi = selectCameraApi(settings, cameraConfig);

        switch (cameraApi) {
            case CAMERA1:
                if (cameraConfig.isSupported())
                    preview = new TextureViewPreview(context, settings, previewListener);
                else
                    preview = new SurfaceViewPreview(context, previewListener);
                break;
            case CAMERA2:
                preview = new TextureViewPreview(context, settings, previewListener);
                break;
            default:
                throw new RuntimeException("Unknown camera API version.");
        }

        return preview;
    }

    /**
     * CAMERA1 yields CameraController2 and CAMERA2 yields Camera2Device.
     */
    public static CameraController createController(Context context, PickerSettings settings, CameraConfig config) {
        CameraController controller;
        CameraApi cameraApi = selectCameraApi(settings, config);

        switch (cameraApi) {
            case CAMERA1:
                controller = new CameraController2();
                break;
            case CAMERA2:
                controller = new Camera2Device();
                break;
            default:
                throw new RuntimeException("Unsupported camera api version");
        }

        return controller;
    }

}
