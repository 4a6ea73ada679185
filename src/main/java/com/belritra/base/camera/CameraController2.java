/*
 * Opens one android.hardware.Camera, configures it and streams NV21 preview frames to the base
 * controller's frame handler. open picks a camera by the requested facing and calls the private
 * startPreview. That method applies the device config, preview size, focus, flash and zoom, binds
 * the preview surface, sizes the buffer pool and registers previewCallback before the preview
 * starts. Each frame is wrapped in a BufferFrameSource with the shared imageDescription and a
 * CameraState refreshed from the focus, lock and zoom fields. Focus requests wait in pendingFocus
 * until a frame has arrived and a preview is attached. They then run on CameraHandler, which also
 * drives steady or blinking torch output.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belritra.base.camera.FocusConfig.FocusMode;
import com.belritra.base.camera.FocusConfig.Region;
import com.belritra.base.camera2.CameraConfig;
import com.belritra.base.frame.BufferFrameSource;
import com.belritra.base.frame.CameraState;
import com.belritra.base.frame.CameraState.FocusState;
import com.belritra.base.camera.session.CaptureSession.PreviewSize;
import com.belritra.recognition.ImageDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Drives a camera through the android.hardware.Camera API. It opens a camera, configures preview
 * size, focus, flash and zoom, and passes NV21 preview frames from a fixed pool of callback
 * buffers to the frame callback. Flash, blink and pending-preview work is serialized through handler.
 */
public class CameraController2 extends CameraController {

    /**
     * Null whenever no camera is held; most methods check it and do nothing when it is null.
     */
    private Camera cam;
    /**
     * Index passed to Camera.getCameraInfo for facing and orientation; -1 means none is known, and
     * getSensorOrientation and isFrontFacing then fall back to defaults.
     */
    private int camID;

    protected boolean macroSupported;

    /**
     * Preview frame pool, each array sized for one NV21 frame and queued to the camera by
     * unlockFocus. With setPreviewCallbackWithBuffer the camera fills only queued buffers, so each
     * delivered buffer has to come back through addCallbackBuffer.
     */
    private ArrayList<byte[]> buffers;
    /**
     * Fixed when open runs: 2 when the app memory class is at least 64, otherwise 1.
     */
    private int bufferCount;

    /**
     * Result of FocusModeUtils.getFocusModeFlags for the filtered focus modes; getPreviewFps
     * returns it unchanged.
     */
    private int focusModeIndex;

    private String flashMode;

    /**
     * Highest zoom index, one less than the number of zoom ratios. It stays 0 until configureZoom
     * finds zoom supported, so applyZoomIndex clamps every index to 0 before then.
     */
    private int maxZoom;

    /**
     * zoomIndex and zoomFactor are alternatives: setDisplayOrientation sets the index and zeroes
     * the factor, and setZoomLevel does the reverse. configureZoom prefers the factor whenever it
     * is above 0, so the chosen zoom is reapplied on each preview start.
     */
    private int zoomIndex;

    /**
     * Fraction of maxZoom as given to setZoomLevel; getMaxZoom returns this value.
     */
    private float zoomFactor;

    /**
     * False while an autoFocus call is outstanding, and startAutoFocus only runs while it is true.
     * It turns true again through handler code 0 from the focus callback, through
     * configureFocusMode, or when setupAutoFocusOnArea cancels a scan older than 10 s.
     */
    private boolean autoFocusReady;

    private CameraState.FocusState focusState;

    /**
     * Time in ms of the last auto-focus start or focus-mode setup, measured against the 10 s
     * timeout in setupAutoFocusOnArea.
     */
    private long autoFocusStart;

    /**
     * Time in ms when infinity focus was requested, or -1 for none. The preview callback switches
     * focusState to FOCUS_DISTANCE_APPLIED on the first frame at least 1000 ms later, then sets
     * this back to -1.
     */
    private long infinityFocusStart;

    /**
     * Set when an autoFocus call starts and cleared after each frame, so only the first frame
     * after the start reports locked.
     */
    private boolean focusLocking;

    /**
     * True once a frame has arrived since the last preview start; together with an attached
     * preview it makes isFocusReady true.
     */
    private boolean frameReceived;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that created this controller.
     */
    private CameraHandler handler;

    /**
     * Current zoom as a multiple of the unzoomed view: the camera's zoom ratio, given in
     * hundredths, divided by 100. It is 1.0 with no zoom.
     */
    private float zoomRatio;

    /**
     * Plane layout shared by every frame of the current preview size; setupImageDescription
     * rebuilds it.
     */
    private ImageDescription imageDescription;

    /**
     * One CameraState reused for every frame and refreshed by updateFrameInfo before each onFrame
     * call; it is replaced on each preview start.
     */
    private CameraState frameInfo;

    /**
     * Runs the controller's deferred work, with msg.obj carrying the controller. Code 0 marks
     * auto-focus ready and code 1 applies pendingFocus. Code 2 sets the torch for the state in
     * arg1. Code 3 is one step of the torch blink cycle, where arg1 1 means on.
     */
    private static class CameraHandler extends Handler {
        public void handleMessage(Message msg) {
            CameraController2 cc = (CameraController2) msg.obj;

            switch (msg.what) {
            case 0:
                // AutoFocusCallback
                cc.autoFocusReady = true;
                break;
            case 1:
                // Cleared after it is applied, so each queued request runs once.
                if (cc.pendingFocus != null) {
                    cc.applyFocus(cc.pendingFocus);
                    cc.pendingFocus = null;
                }
                break;
            case 2:
                int displayOrientation = msg.arg1;
                // Any blink cycle in progress is cancelled before the new state takes effect, so a
                // state other than 2 stops the blinking.
                removeMessages(3);
                if (displayOrientation == 2) {
                    if (cc.parameters.torchFlickeringEnabled) {
                        // The cycle starts with the flash on, and code 3 keeps alternating by
                        // itself from there.
                        sendMessage(obtainMessage(3, 1, -1, cc)); // blink
                    }
                    else {
                        cc.setFlash(true);
                    }
                }
                else {
                    cc.setFlash(false);
                }
                break;
            case 3:
                int value = msg.arg1;
                boolean state = (value == 1);
                cc.setFlash(state);
                int length = state ? cc.parameters.torchFlickeringOnMs : cc.parameters.torchFlickeringOffMs;
                // Each toggle schedules the next one with the opposite state. With torchFlickeringOnMs
                // 500 and torchFlickeringOffMs 300, the flash is on for 500 ms and off for 300 ms,
                // repeating until a code-2 message removes it.
                sendMessageDelayed(obtainMessage(3, state ? 0 : 1, -1, cc), length);
                break;
            }

        }
    };

    CameraController2() {
        cam = null;
        camID = -1;
        macroSupported = false;
        buffers = new ArrayList<byte[]>();
        focusModeIndex = 0;
        flashMode = "off";
        maxZoom = 0;
        zoomIndex = 0;
        zoomFactor = 0;
        autoFocusReady = true;
        focusLocking = false;
        infinityFocusStart = -1;
        focusState = FocusState.INACTIVE;
        autoFocusStart = 0;
        frameReceived = false;

        handler = new CameraHandler();
        zoomRatio = 1.0f;

    }

    private void dispatchPendingCallback() {
        if ((pendingFocus != null) && (isFocusReady())) {
            handler.sendMessage(handler.obtainMessage(1, this));
        }
    }

    @Override
    protected void applyState(int orientation) {
        handler.sendMessage(handler.obtainMessage(2, orientation, -1, this));
    }

    private void setFlash(boolean isOn) {
        try {
            final Camera.Parameters parameters = this.cam.getParameters();
            configureFlash(parameters, isOn);
            this.cam.setParameters(parameters);
        }
        catch (final Exception e) {
            // Any failure while changing the flash sets zoomListeners to 1, the same value
            // configureFlash records when it forces the flash off.
            zoomListeners.setValue(1);
        }
    }

    @Override
    public boolean isPreviewRunning() {
        // True whenever a camera is held open, whether or not its preview is running.
        return (this.cam != null);
    }

    @Override
    public void open(Context context) throws Exception {
        // Does nothing when a camera is already open.
        if (this.cam == null) {
            bufferCount = getBufferCount(context);

            // The front camera is used only when it is requested and present. Otherwise the order
            // is back, then front, then the platform default, which is recorded as back.
            if ((facing == CameraFacing.FRONT) && (cameraConfig.getFrontCameraId() >= 0)) {
                openCamera(cameraConfig.getFrontCameraId());
                currentFacing = CameraFacing.FRONT;
            }
            else {
                if (cameraConfig.getBackCameraId() >= 0) {
                    openCamera(cameraConfig.getBackCameraId());
                    currentFacing = CameraFacing.BACK;
                }
                else if (cameraConfig.getFrontCameraId() >= 0) {
                    openCamera(cameraConfig.getFrontCameraId());
                    currentFacing = CameraFacing.FRONT;
                }
                else {
                    openCamera(-1); // Open default camera
                    currentFacing = CameraFacing.BACK;
                }
            }

            // Camera.open() without an id returns null on a device without a back-facing camera.
            if (this.cam == null) {
                throw new Exception("The camera could not be opened.");
            }

            // A failed setup releases the camera and resets camID, so a later open starts from
            // scratch.
            if (!startPreview(context)) {
                this.cam.release();
                this.cam = null;
                camID = -1;
                throw new Exception("The camera preview could not be started..");
            }
        }
    }

    /**
     * An id opens that camera directly. With -1, the loop scans every camera so camID ends as the
     * last back-facing index, or stays unchanged if none is back-facing, and then the platform
     * default is opened.
     */
    private void openCamera(int cameraId) {
        if (cameraId >= 0) {
            camID = cameraId;
            cam = Camera.open(cameraId);
        }
        else {
            int numberOfCameras = Camera.getNumberOfCameras();
            CameraInfo cameraInfo = new CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    camID = i;
                }
            }
            cam = Camera.open();
        }

    }

    @Override
    protected void setPreviewRunning(boolean resetPreviewToNull) {
        if (this.cam != null) {
            this.cam.setPreviewCallbackWithBuffer(null);
            try {
                // A failure here is only logged, so stopPreview still runs.
                this.cam.cancelAutoFocus();
            }
            catch (final Exception e) {
                Log.e("CodeReader", "cancelAutoFocus failed");
            }
            this.cam.stopPreview();
            if (resetPreviewToNull) {
                this.preview = null;
            }
        }
    }

    @Override
    public void startPreview() {
        if (this.cam != null) {
            this.cam.setPreviewCallbackWithBuffer(null);
            this.cam.release();
            this.cam = null;
            camID = -1;
            notifyCallbacks(1, "");
        }
    }

    /**
     * Describes an NV21 frame: a full-size Y plane with width bytes per row at offset 0, followed
     * by the interleaved VU plane with the same row length. For 640x480 the second plane starts at
     * 307200 and the frame takes 460800 bytes.
     */
    private void setupImageDescription(PreviewSize ps) {
        imageDescription = new ImageDescription();
        imageDescription.setLayout(ImageDescription.IMAGE_LAYOUT_YPCRCB_8U);
        imageDescription.setWidth(ps.width);
        imageDescription.setHeight(ps.height);
        imageDescription.setFirstPlaneRowBytes(ps.width);
        imageDescription.setFirstPlaneOffset(0);
        imageDescription.setSecondPlaneByteRowBytes(ps.width);
        imageDescription.setSecondPlaneOffset(ps.width * ps.height);
        imageDescription.setMemorySize((ps.width * ps.height * 3) / 2);

        frameInfo = new CameraState();
    }

    /**
     * The order matters. The surface is bound before orientation is set, and the buffers and
     * callback are registered before the camera preview starts, so the first frame has a buffer to
     * land in. It returns false and leaves the camera open when the parameters or the surface
     * cannot be set.
     */
    private boolean startPreview(Context activity) {
        if (this.cam == null) {
            return false;
        }

        // Focus bookkeeping from a previous preview is reset, so the first frame triggers
        // dispatchPendingCallback again.
        frameReceived = false;
        focusState = FocusState.INACTIVE;
        focusLocking = false;
        infinityFocusStart = -1;

        Camera.Parameters p;
        try {
            p = this.cam.getParameters();
        }
        catch (final Exception e1) {
            Log.e("CodeReader", "Failed to get camera parameters");
            return false;
        }
        // The device config applies its fps range and exposure bias; the bias set through
        // exposureTargetBias is used when there is one.
        cameraConfig.applyParameters(p, (zoom != null) ? zoom.floatValue() : cameraConfig.getExposureBias());

        // This is pushed before the size, focus, flash and zoom steps, which read and modify the
        // same p.
        this.cam.setParameters(p);
        configurePreviewSize(p, activity);
        configureFocusMode(p);
        configureFlash(p, false);
        configureZoom(p);

        try {
            if (this.preview != null) {
                this.preview.setPreviewCamera(this.cam);
            }
        }
        catch (final IOException e) {
            Log.e("CodeReader", "SbCamera.setPreviewSurface() failed");
            return false;
        }
        catch (final RuntimeException e) {
            Log.e("CodeReader", "SbCamera.setPreviewSurface() failed");
            return false;
        }

        // Sets the display orientation and view transform now that the surface is bound.
        release(activity);

        configureBuffers(p);

        // Without an attached preview, the camera preview starts here only when
        // cameraConfig.isSupported() is false.
        if (!cameraConfig.isSupported() || (this.preview != null)) {
            this.cam.startPreview();
        }

        // Code 0 tells the callbacks that the preview is set up; releasing the camera sends code
        // 1.
        notifyCallbacks(0, "");
        return true;
    }

    /**
     * Picks the supported picture size whose aspect ratio matches width/height within 0.001 and
     * whose width is closest. For a 1280x720 preview, both 1920x1080 and 1280x720 match, and
     * 1280x720 wins with a width difference of 0, while 1600x1200 is skipped. It returns null when
     * no ratio matches.
     */
    private Camera.Size findPictureSize(Parameters p, int width, int height) {
        float previewAspectRatio = ((float) width) / height;

        Camera.Size bestPictureSize = null;
        int bestWidthDifference = Integer.MAX_VALUE;

        for (Camera.Size candidate : p.getSupportedPictureSizes()) {
            int widthDifference = Math.abs(width - candidate.width);
            float aspectRatio = ((float) candidate.width) / candidate.height;
            float aspectRatioDifference = Math.abs(aspectRatio - previewAspectRatio);
            if (aspectRatioDifference < 0.001) {
                if (widthDifference < bestWidthDifference) {
                    bestPictureSize = candidate;
                    bestWidthDifference = widthDifference;
                }
            }
        }
        return bestPictureSize;
    }

    private void configurePreviewSize(Parameters p, Context activity) {
        final List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        final List<PreviewSize> supportedSizes = new LinkedList<PreviewSize>();
        for (final Camera.Size s : sizes) {
            supportedSizes.add(new PreviewSize(s.width, s.height));
        }

        // resolutionMode chooses from all supported sizes; two device models are then forced to
        // 640x480 whatever was chosen.
        PreviewSize selectedSize = resolutionMode.selectPreviewSize(activity, supportedSizes);

        if (CameraConfig.isGalaxyNote3(Build.MODEL)) {
            selectedSize = new PreviewSize(640, 480);
        }
        else if (Build.MODEL.equals("VM670")) {
            selectedSize = new PreviewSize(640, 480);
        }

        setupImageDescription(selectedSize);

        p.setPreviewSize(selectedSize.width, selectedSize.height);

        // A picture size is set only when one with the same aspect ratio exists; otherwise the
        // camera keeps its current picture size.
        Camera.Size pictureSize = findPictureSize(p, selectedSize.width, selectedSize.height);
        if (pictureSize != null) {
            p.setPictureSize(pictureSize.width, pictureSize.height);
        }

        previewWidth = selectedSize.width;
        previewHeight = selectedSize.height;

        this.cam.setParameters(p);
    }

    private void configureFocusMode(Camera.Parameters p) {
        List<String> supportedFocusModes = p.getSupportedFocusModes();
        // Only the modes FocusModeUtils keeps for this cameraConfig count, both for the flags and
        // for macro support.
        List<String> filteredFocusModes = FocusModeUtils.filterFocusModes(supportedFocusModes,
                                                                          cameraConfig);
        focusModeIndex = FocusModeUtils.getFocusModeFlags(filteredFocusModes);
        macroSupported = filteredFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);

        // Counts as a fresh start for the 10 s focus timeout and clears any auto-focus wait left
        // from before.
        autoFocusStart = System.currentTimeMillis();
        autoFocusReady = true;
    }

    /**
     * Takes the flash mode chosen by the device config and records a value in zoomListeners: 0
     * when that mode is off, 2 when it is applied, and 1 when the flash is forced off. Only p is
     * changed, so the caller must pass p to setParameters for it to take effect.
     */
    private void configureFlash(Camera.Parameters p, boolean isOn) {
        flashMode = cameraConfig.getFlashMode(p);
        if (!isTorchOn()) {
            zoomListeners.setValue(0);
        }
        else {
            if (isOn) {
                zoomListeners.setValue(2);
                p.setFlashMode(flashMode);
            }
            else {
                zoomListeners.setValue(1);
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    private int getMaxZoom(Parameters parameters) {
        // Index range of getZoomRatios; for example, 31 ratios give a maximum index of 30.
        return parameters.getZoomRatios().size() - 1;
    }

    /**
     * Reapplies the stored zoom on a preview start. With zoomFactor 0.5 and maxZoom 30 the index
     * is 15, and a ratio entry of 200 there gives zoomRatio 2.0. Index 0 leaves the camera
     * unzoomed and skips setParameters, which is why zoomRatio is reset to 1.0 first.
     */
    private void configureZoom(Camera.Parameters p) {
        if (p.isZoomSupported()) {
            maxZoom = getMaxZoom(p);
            int zoom = zoomIndex;
            if (zoomFactor > 0) {
                zoom = (int) (zoomFactor * maxZoom);
            }

            zoom = Math.min(maxZoom, zoom);
            zoomRatio = 1.0f;
            if (zoom > 0) {
                p.setZoom(zoom);
                zoomRatio = p.getZoomRatios().get(zoom) / 100.0f;

                try {
                    this.cam.setParameters(p);
                }
                catch (final Exception e2) {
                    Log.e("CodeReader", "setParameters failed");
                }
            }
        }
    }

    private void configureBuffers(Camera.Parameters p) {
        final Camera.Size previewSize = p.getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        final int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        // NV21 uses 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes, matching the
        // imageDescription memory size.
        final int size = previewSize.height * previewSize.width * bitsPerPixel / 8;

        // Existing buffers are kept when their count and size still match, so a restart at the
        // same size allocates nothing.
        if (needsBufferReallocation(size)) {
            buffers.clear();
            for (int i = 0; i < bufferCount; i++) {
                final byte[] buffer = new byte[size];
                buffers.add(buffer);
            }
        }
        // Registers previewCallback and queues the pool, so it has to run after the pool is sized.
        unlockFocus();
    }

    /**
     * True when the pool has the wrong count or any buffer has the wrong length, as after a change
     * of preview size.
     */
    private boolean needsBufferReallocation(int size) {
        if (buffers.size() != bufferCount) {
            return true;
        }

        for (byte[] buffer : buffers) {
            if (buffer.length != size) {
                return true;
            }
        }
        return false;
    }

    /**
     * The memory class is the per-app heap limit in megabytes. With two buffers the camera can
     * fill one while the other is still held.
     */
    private int getBufferCount(Context activity) {

        ActivityManager am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();

        if (memoryClass >= 64) {
            return 2;
        }
        else {
            return 1;
        }
    }

    /**
     * Runs for each filled buffer. The buffer goes to the frame handler inside a BufferFrameSource
     * and is not requeued here. Unless it returns through addCallbackBuffer, frames stop arriving
     * once the pool is used up.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] buffer, Camera camera) {
            boolean isFirstFrame = !frameReceived;
            frameReceived = true;

            // The state is captured before focusLocking is cleared, so the first frame after an
            // auto-focus start reports locked.
            updateFrameInfo();

            focusLocking = false;
            // Infinity focus counts as settled 1000 ms after the request. For example, with a
            // request at t=0, a frame at t=1200 switches focusState, and that frame still carries
            // the old state.
            if ((infinityFocusStart >= 0)
                    && ((System.currentTimeMillis() - infinityFocusStart) >= 1000)) {
                infinityFocusStart = -1;
                focusState = FocusState.FOCUS_DISTANCE_APPLIED;
            }


            BufferFrameSource frameSource = new BufferFrameSource(buffer, imageDescription,
                    CameraController2.this);
            CameraController2.super.handler.onFrame(frameSource, frameInfo);

            // Queued focus requests wait for the first frame; attachPreview covers the case where
            // the preview arrives later.
            if (isFirstFrame) {
                dispatchPendingCallback();
            }
        }

        private void updateFrameInfo() {
            // Exposure time is filled with the arrival time from System.nanoTime. The auto-focus
            // flag is true for the value 2 that configureFlash records when it applies the flash
            // mode.
            frameInfo.setExposureTime(Long.valueOf(System.nanoTime()));
            frameInfo.setFocusState(focusState);
            frameInfo.setLocked(focusLocking);
            frameInfo.setAutoFocus(zoomListeners.getValue() == 2);
            frameInfo.setZoomRatio(zoomRatio);
        }
    };

    @Override
    public void release(Context activity) {
        // Applies the display orientation for the current screen to a held camera and only logs a
        // failure. The view transform is updated even when no camera is held.
        if (this.cam != null) {
            try {
                final int cameraOrientation = getDisplayOrientation(activity);
                this.cam.setDisplayOrientation(cameraOrientation);
            }
            catch (final RuntimeException e) {
                Log.w("CodeReader", "Failed to set display orientation");
            }
        }
        updateTransform(activity);
    }

    @Override
    public int getPreviewFps() {
        return focusModeIndex;
    }

    @Override
    public boolean isTorchOn() {
        return !this.flashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    @Override
    public boolean isFocusSupported() {
        return macroSupported;
    }

    @Override
    public boolean isFocusReady() {
        // Both conditions gate the dispatch of pendingFocus.
        return (frameReceived && (this.preview != null));
    }

    @Override
    public boolean attachPreview(CameraPreview2 preview) {
        // The preview is stored even when no camera is open, so the next preview start binds it.
        // With an open camera, a surface failure returns false after the preview is already
        // stored.
        this.preview = preview;
        if (this.cam != null) {
            try {
                if (this.preview != null) {
                    this.preview.setPreviewCamera(this.cam);
                }
            }
            catch (final IOException e) {
                Log.e("CodeReader", "SbCamera.setPreviewSurface() failed");
                return false;
            }
            catch (final RuntimeException e) {
                Log.e("CodeReader", "SbCamera.setPreviewSurface() failed");
                return false;
            }
            // A focus request queued before the surface existed runs now if a frame has already
            // arrived.
            dispatchPendingCallback();
        }
        return true;
    }

    /** Hands a frame buffer back to the camera for reuse. */
    public void addCallbackBuffer(byte[] buffer) {
        if (this.cam != null) {
            this.cam.addCallbackBuffer(buffer);
        }
    }

    @Override
    public void unlockFocus() {
        // Each call re-registers previewCallback and queues every pool buffer, including any still
        // held by the frame handler.
        if (this.cam != null) {
            this.cam.setPreviewCallbackWithBuffer(null);
            this.cam.setPreviewCallbackWithBuffer(previewCallback);
            for (final byte[] buffer : buffers) {
                this.cam.addCallbackBuffer(buffer);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private String getFocusModeName(FocusMode focusMode) {
        String modeName;

        switch (focusMode) {
        case AUTO:
        case OFF:
            modeName = Camera.Parameters.FOCUS_MODE_AUTO;
            break;
        case INFINITY:
            modeName = Camera.Parameters.FOCUS_MODE_INFINITY;
            break;
        case MACRO:
            modeName = Camera.Parameters.FOCUS_MODE_MACRO;
            break;
        case CONTINUOUS:
            modeName = cameraConfig.getFocusMode();
            break;
        default:
            throw new RuntimeException("Should not happen");
        }

        return modeName;
    }

    @Override
    public void applyFocus(FocusConfig focusConfig) {
        // A region gives area focus and metering; without one, the mode is set with centered
        // metering. A tap triggers auto-focus unless the view is mirrored and lockFocus is false.
        if (focusConfig.hasRegion()) {
            setupAutoFocusOnArea(focusConfig.mode, focusConfig.region);
        }
        else {
            setFacing(focusConfig.mode);
        }

        if (focusConfig.tapToFocus && (!mirrored || focusConfig.lockFocus)) {
            startAutoFocus();
        }

        // Cleared first, so only an infinity request leaves the 1000 ms settle timer running.
        infinityFocusStart = -1;
        if (focusConfig.mode == FocusMode.INFINITY) {
            infinityFocusStart = System.currentTimeMillis();
            focusState = FocusState.ACTIVE_SCAN;
        }
    }

    /**
     * Ignored while a scan is pending. The callback sets the locked state and posts code 0, so
     * autoFocusReady turns true on the handler thread. If autoFocus throws, autoFocusReady stays
     * false until configureFocusMode runs or the 10 s timeout resets it.
     */
    private void startAutoFocus() {
        if (autoFocusReady) {
            try {
                autoFocusReady = false;
                autoFocusStart = System.currentTimeMillis();
                focusState = FocusState.ACTIVE_SCAN;
                cam.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusState = success ? FocusState.FOCUSED_LOCKED
                                             : FocusState.NOT_FOCUSED_LOCKED;
                        handler.sendMessage(handler.obtainMessage(0, CameraController2.this));
                    }
                });
                focusLocking = true;
            }
            catch (final Exception e) {
                Log.e("CodeReader", "setupAutoFocusOnArea: auto focus failed");
            }
        }
    }

    private void setupAutoFocusOnArea(FocusMode mode, Region region) {
        if (this.cam == null) {
            return;
        }

        // A scan that has not reported back within 10 s is cancelled, so new area requests are not
        // blocked indefinitely.
        if ((System.currentTimeMillis() - autoFocusStart) > 10000) {
            if (!autoFocusReady)
            {
                try {
                    this.cam.cancelAutoFocus();
                }
                catch (final Exception e) {
                    Log.e("CodeReader", "cancelAutoFocus failed");
                }
                autoFocusReady = true;
            }
        }

        if (autoFocusReady) {
            // Map the normalized region onto the camera's -1000..1000 area coordinates.
            final int left = ((int) (2000 * region.getTop())) - 1000;
            final int top = ((int) (2000 * region.getLeft())) - 1000;
            final int right = ((int) (2000 * (region.getTop() + region.getWidth()))) - 1000;
            final int bottom = ((int) (2000 * (region.getLeft() + region.getHeight()))) - 1000;
            final Rect scanRect = new Rect(left, top, right, bottom);

            final Camera.Parameters parameters;
            try {
                parameters = this.cam.getParameters();
            }
            catch (final Exception ex) {
                Log.e("CodeReader", "setupAutoFocusOnArea: get parameters failed");
                return;
            }

            parameters.setFocusMode(getFocusModeName(mode));

            List<Area> scanAreas = new ArrayList<Area>();
            scanAreas.add(new Camera.Area(scanRect, 1));
            // Areas are set only when the device accepts at least one and
            // cameraConfig.usesPreviewCallbacks() is true; the mode is set in every case.
            if (parameters.getMaxNumFocusAreas() > 0 && cameraConfig.usesPreviewCallbacks()) {
                parameters.setFocusAreas(scanAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0 && cameraConfig.usesPreviewCallbacks()) {
                parameters.setMeteringAreas(scanAreas);
            }

            try {
                this.cam.setParameters(parameters);
            }
            catch (final Exception ex) {
                Log.e("CodeReader", "setupAutoFocusOnArea: set parameters failed");
            }
        }
    }

    /**
     * Sets a focus mode without a region by cancelling any running scan and then centering the
     * metering. It does not start a scan.
     */
    public void setFacing(FocusMode mode) {
        if (this.cam == null) {
            return;
        }

        try {
            this.cam.cancelAutoFocus();
        }
        catch (final Exception ex) {
            Log.e("CodeReader", "cancelAutoFocus failed");
        }

        final Camera.Parameters parameters;
        try {
            parameters = this.cam.getParameters();
        }
        catch (final Exception ex) {
            Log.e("CodeReader", "setupAutoFocusGeneral: get parameters failed");
            return;
        }

        parameters.setFocusMode(getFocusModeName(mode));

        setFocusMeteringCenter(parameters);

        try {
            this.cam.setParameters(parameters);
        }
        catch (final Exception ex) {
            Log.e("CodeReader", "setupAutoFocusGeneral: set parameters failed");
        }
    }

    /** Clears the focus areas and meters on the central area. */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setFocusMeteringCenter(Camera.Parameters parameters) {
        // The rect spans -300..300 of the -1000..1000 grid, which is the middle 30% on each axis,
        // at the highest area weight of 1000.
        List<Area> meteringAreas = new ArrayList<Area>();
        meteringAreas.add(new Camera.Area(new Rect(-300, -300, 300, 300), 1000));
        parameters.setFocusAreas(null);
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(meteringAreas);
        }

    }

    @Override
    public void setZoomLevel(float value) {
        // The factor is kept for later preview starts. For example, 0.25 with maxZoom 20 moves to
        // index 5 now.
        zoomFactor = value;
        zoomIndex = 0;
        applyZoomIndex((int) (maxZoom * value));
    }

    @Override
    public float getMaxZoom() {
        // Returns the stored zoom factor, which is 0 after a zoom set by index.
        return zoomFactor;
    }

    @Override
    public boolean isZoomSupported() {
        return cameraConfig.isFocusLocked();
    }

    @Override
    public void setDisplayOrientation(int index) {
        // Treats index as a direct zoom index, storing it for restarts and zeroing zoomFactor so
        // that configureZoom uses the index.
        zoomIndex = index;
        zoomFactor = 0;
        applyZoomIndex(index);
    }

    private void applyZoomIndex(int index) {
        if (this.cam != null) {
            // Clamps to 0..maxZoom; with maxZoom 30, 40 becomes 30 and -2 becomes 0.
            index = Math.max(0, Math.min(index, maxZoom));
            try {

                final Camera.Parameters p = this.cam.getParameters();
                if (p.isZoomSupported()) {
                    p.setZoom(index);
                    zoomRatio = p.getZoomRatios().get(index) / 100.0f;

                    try {
                        this.cam.setParameters(p);
                    }
                    catch (final Exception e3) {
                        Log.e("CodeReader", "setParameters failed");
                    }
                }
            }
            catch (final Exception e2) {
                Log.e("CodeReader", "failed to change zoom.");
            }
        }
    }

    /*
     * Returns the sensor orientation in degrees, or the configured override
     * for the active camera's facing. Defaults to 90 without a valid camera.
     */
    @Override
    public int getSensorOrientation() {
        if ((camID < 0) || (camID >= Camera.getNumberOfCameras())) {
            return 90;
        }
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(camID, cameraInfo);
        boolean isFront = isFrontFacing();
        // targetHeight overrides the front camera and targetWidth the back camera, with -1 meaning
        // unset. A back camera with targetWidth 270 reports 270 whatever the sensor says.
        if (isFront && (targetHeight != -1)) {
            return targetHeight;
        }
        if (!isFront && (targetWidth != -1)) {
            return targetWidth;
        }
        return cameraInfo.orientation;
    }

    @Override
    public boolean isFrontFacing() {
        // Without a valid id, the camera counts as not front-facing.
        if ((camID < 0) || (camID >= Camera.getNumberOfCameras())) {
            return false;
        }
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(camID, cameraInfo);
        return cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
    }

}
