/*
 * Builds the camera preview, scan overlay and error status view inside a caller-supplied layout,
 * and connects them to the shared scan engine singleton. Camera events come back through
 * ScanEventRelay, which records the frame size and asks the main-thread MessageHandler to lay out
 * the viewfinder. Engine events come back through ScanEventHandler, which switches between the
 * overlay and the status view. CameraViewListener gives the engine the preview only once its size
 * is set, and startScanning and stopScanning keep the scanning flag and the registered listeners
 * in step.
 */
package com.belritra.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.base.camera.CameraController;
import com.belritra.base.camera.CameraListener;
import com.belritra.base.camera.CameraPreview2;
import com.belritra.base.camera.CameraPreview2.PreviewListener;
import com.belritra.base.camera2.CameraConfig;
import com.belritra.base.frame.CameraState;
import com.belritra.base.frame.FrameSource;
import com.belritra.base.frame.FrameSource.FrameData;
import com.belritra.base.display.DisplayUtils;
import com.belritra.ui.overlay.LocalizationOverlayView;
import com.belritra.ui.overlay.MessageView;
import com.belritra.ui.overlay.OverlayViewBase;
import com.belritra.parser.ParserHandle;
import com.belritra.picker.BarcodeResults;
import com.belritra.picker.PickerView;
import com.belritra.picker.ProcessFrameListener;
import com.belritra.picker.PropertyChangeListener;
import com.belritra.picker.ScanListener;
import com.belritra.picker.text.TextRecognitionListener;
import com.belritra.recognition.ContextStatusException;

import java.io.File;
import java.lang.ref.WeakReference;

public class PickerImpl implements PickerController {
    private PropertyChangeListener propertyChangeListener;
    /**
     * camera
     */
    private CameraPreview2 cameraView;
    /**
     * Tracks whether the preview has a size yet; startScanning checks it before attaching the
     * preview.
     */
    private CameraViewListener cameraViewListener;
    /**
     * Bound to the main looper, so layout work sent from camera or engine callbacks runs on the UI
     * thread.
     */
    private MessageHandler handler;
    /**
     * Holds the wrapper from FrameProcessorAdapter.wrap, or null when no frame listener is set.
     */
    private FrameProcessor processFrameListener;
    private ScanListener scanListener;
    private ScanEngine scanner;
    /**
     * event delegate
     */
    private ScanEventHandler scanEventListener;
    /**
     * event relay
     */
    private ScanEventRelay relay;
    /**
     * picker overlay view
     */
    private ScanViewBase overlayView;
    private final RelativeLayout viewContainer;
    private TextRecognitionListener textRecognitionListener;
    /**
     * status view with error message
     */
    private MessageView statusView;
    /**
     * size of video
     */
    private int frameWidth;
    /**
     * Set together with frameWidth by ScanEventRelay.onCameraChanged. Both stay 0 until then, and
     * a zero size makes layoutViewfinder return early.
     */
    private int frameHeight;
    /**
     * True between startScanning and stopScanning; CameraViewListener uses it to detach the
     * preview when the camera reopens mid-scan.
     */
    private boolean scanning;

    /**
     * Runs on the main looper. The one message it handles carries the PickerImpl in obj and the
     * frame width and height in arg1 and arg2; other what values are ignored.
     */
    private static class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Handling of messages.
         *
         * @param m message
         */
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case HANDLE_MESSAGE_LAYOUT_VIEWFINDER:
                    ((PickerImpl)m.obj).layoutViewfinder(m.arg1, m.arg2);
                    break;
            }
        }
    }

    /**
     * Order matters here. The static camera flags are set before the preview is created, and the
     * engine receives its startup parameters before the overlay is built around it. The views are
     * added camera first, then overlay, then status view, so later ones draw on top.
     */
    @SuppressLint("HardwareIds")
    public PickerImpl(Context context, PickerSettings settings, RelativeLayout viewContainer) {
        this.scanListener = null;
        this.processFrameListener = null;
        this.textRecognitionListener = null;
        this.scanner = null;
        this.overlayView = null;
        this.statusView = null;
        this.cameraView = null;
        this.cameraViewListener = null;
        this.scanEventListener = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.scanning = false;
        this.handler = new MessageHandler(Looper.getMainLooper());
        this.viewContainer = viewContainer;
        // True when the portrait picker cannot run; it is passed on as portraitUnsupported and to
        // the overlay.
        boolean isPortrait = !PickerView.canRunPortraitPicker();

        // These are static fields, so the choice applies to every preview created afterwards, not
        // just this picker's.
        CameraConfig.forceEnabled = settings.getScanSettings().getProperty("forceTextureView") > 0;
        CameraConfig.disabled = settings.getScanSettings().getProperty("forceSurfaceView") > 0;

        PickerParams initParams = new PickerParams();
        // A missing shared value becomes an empty string.
        initParams.licenseKey = ((com.belritra.picker.SharedValue.getValue() == null) ? "" : com.belritra.picker.SharedValue.getValue());
        initParams.packageName = context.getPackageName();
        initParams.scanSettings = settings.scanSettings.copy();
        initParams.storageDir = getStorageDir(context);
        Object override = initParams.scanSettings.getCustomParameters().get("override_device_model");
        // The override_device_model custom parameter replaces Build.MODEL only when it is a
        // String; any other type is ignored.
        String model = ((override == null || !(override instanceof String)) ? Build.MODEL : (String)override);
        initParams.deviceInfo = CameraConfig.forDevice(context, model);
        initParams.deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        initParams.portraitUnsupported = isPortrait;
        // Held weakly, so the parameters do not keep the context alive.
        initParams.contextRef = new WeakReference<>(context);
        initParams.deviceInfo.applyCustomParameters(initParams.scanSettings);
        // The engine is a shared singleton; each PickerImpl reconfigures it with its own
        // parameters and camera relay.
        scanner = ScanEngine.getInstance();
        scanner.setCameraState(initParams);
        relay = new ScanEventRelay(settings.listener);
        scanner.setCameraCallback(relay);
        // Property value 1 selects LocalizationOverlayView, which ignores overlayOverride;
        // otherwise the override is used when set.
        if (settings.getScanSettings().getProperty("location_highlighting_only") == 1) {
            overlayView = new LocalizationOverlayView(context,
                                                      scanner,
                                                      initParams.deviceInfo,
                                                      isPortrait,
                                                      settings.getScanSettings());
        } else {
            overlayView = (settings.overlayOverride != null) ? settings.overlayOverride : new OverlayViewBase(
                    context,
                    scanner,
                    initParams.deviceInfo,
                    isPortrait,
                    settings.getScanSettings());
        }
        statusView = new MessageView(context);
        // Hidden until an error or a scan stop swaps it in for the overlay.
        statusView.setVisibility(View.INVISIBLE);
        scanEventListener = new ScanEventHandler(this);
        overlayView.setViewfinderCenter(initParams.scanSettings.getHotSpot());
        cameraViewListener = new CameraViewListener();
        cameraView = CameraController.createCameraPreview(context,
                                                          cameraViewListener,
                                                          initParams.deviceInfo,
                                                          settings.scanSettings);
        // Every child fills the container; layoutViewfinder later resizes only a SurfaceView
        // preview.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.viewContainer.addView(cameraView.getView(), params);
        this.viewContainer.addView(overlayView, params);
        this.viewContainer.addView(statusView, params);
        this.viewContainer.setBackgroundColor(Color.BLACK);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    File getStorageDir(Context context) {
        // Uses the no-backup files directory from API 21 on, and the regular files directory
        // before that.
        return (Build.VERSION.SDK_INT >= 21) ? context.getNoBackupFilesDir() : context.getFilesDir();
    }

    @Override
    public void applyScanSettings(final com.belritra.picker.PickerSettings settings, final Runnable listener) {
        // The hot spot moves the viewfinder at once, while the engine receives a copy of the
        // settings together with listener.
        overlayView.setViewfinderCenter(settings.getHotSpot());
        scanner.applySettingsAsync(settings.copy(), listener);
        cameraView.setPreviewConfig(settings);
        // Cleared so the next onError swaps the status view in again.
        scanEventListener.errorShown = false;
    }

    @Override
    public void pauseScanning(final Runnable listener) {
        scanner.pauseScanning(listener);
    }

    @Override
    public void resumeScanning(final Runnable listener) {
        scanner.continueScanning(listener);
    }

    @Override
    public void setOnScanListener(ScanListener scanListener) {
        // Removes the previous listener, which is null on the first call, before storing and
        // adding the new one; setPropertyChangeListener and setTextRecognitionListener follow the
        // same pattern.
        scanner.removeScanListener(this.scanListener);
        this.scanListener = scanListener;
        scanner.addScanListener(scanListener);
    }

    @Override
    public void stopScanning(final Runnable completion) {
        scanning = false;
        // Removes the scan, frame and property listeners that startScanning registers, keeping
        // each add paired with a remove.
        unregisterListeners();
        scanner.setListener(null);
        overlayView.setScanningActive(false);
        // completion goes to runSynchronously only after the listeners are detached and the
        // overlay is marked inactive.
        scanner.runSynchronously(completion);
    }

    private void unregisterListeners() {
        scanner.removeScanListener(scanListener);
        scanner.removeFrameHandler(processFrameListener);
        scanner.removePropertyListener(propertyChangeListener);
    }

    @Override
    public void startScanning(final boolean resume, final Runnable completionListener) {
        scanning = true;
        registerListeners();
        scanner.setListener(scanEventListener);
        scanner.startScanning(resume, completionListener);
        // If the preview size is not known yet, onPreviewSizeSet attaches the preview later
        // instead.
        if (cameraViewListener.isPreviewSet()) {
            scanner.setPreview(cameraView);
        }
        scanner.setContext(viewContainer.getContext());
    }

    private void registerListeners() {
        scanner.addScanListener(this.scanListener);
        scanner.addFrameHandler(this.processFrameListener);
        scanner.addPropertyListener(this.propertyChangeListener);
    }

    @Override
    public void switchTorchOn(boolean flashLightOn) {
        scanner.setTorchEnabled(flashLightOn);
    }

    private void layoutViewfinder(int streamWidth, int streamHeight) {
        // A zero dimension means no camera size has been reported yet; returning here also avoids
        // dividing by zero below.
        if (streamWidth == 0 || streamHeight == 0) {
            return;
        }
        // For a model matching neither name, both swaps run and cancel out; a model matching one
        // name ends up with width and height exchanged.
        if (!Build.MODEL.equals("Glass 2 (OEM)")) {
            int temp = streamHeight;
            streamHeight = streamWidth;
            streamWidth = temp;
        }
        if (!Build.MODEL.equals("S1000")) {
            int temp = streamWidth;
            streamWidth = streamHeight;
            streamHeight = temp;
        }
        int viewportWidth = viewContainer.getWidth();
        int viewportHeight = viewContainer.getHeight();
        final Point screenSize = DisplayUtils.getDisplaySize(viewContainer.getContext());

        // On a landscape or square display the dimensions are exchanged once more.
        if (screenSize.y <= screenSize.x) {
            int temp = streamHeight;
            streamHeight = streamWidth;
            streamWidth = temp;
        }

        // Fills the container. When the container is relatively taller, the height matches it and
        // the width overflows; otherwise the width matches and the height overflows. Example: for
        // a 1080x2400 container with streamWidth 1920 and streamHeight 1080, 1.0 < 1.25, so the
        // width becomes 2400*1080/1920 = 1350, trimmed to a multiple of 8 as 1344, and the height
        // is 2400.
        if ((float)viewportWidth / streamHeight < (float)viewportHeight / streamWidth) {
            int scaledStreamWidth = (viewportHeight * streamHeight) / streamWidth;
            streamWidth = scaledStreamWidth - (scaledStreamWidth % 8);
            streamHeight = viewportHeight;
        } else {
            int scaledStreamHeight = (viewportWidth * streamWidth) / streamHeight;
            streamWidth = viewportWidth;
            streamHeight = scaledStreamHeight - (scaledStreamHeight % 8);
        }
        // Margins centre the stream and are negative on the side that overflows; in the example
        // they are (1080 - 1344) / 2 = -132 and 0.
        int horizontalMargin = (viewportWidth - streamWidth) / 2;
        int verticalMargin = (viewportHeight - streamHeight) / 2;

        // Only a SurfaceView preview is resized; other preview views keep filling the container,
        // but the overlay still receives the margins.
        if (cameraView.getView() instanceof SurfaceView) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(streamWidth, streamHeight);
            layoutParams.leftMargin = horizontalMargin;
            layoutParams.rightMargin = horizontalMargin;
            layoutParams.topMargin = verticalMargin;
            layoutParams.bottomMargin = verticalMargin;
            cameraView.getView().setLayoutParams(layoutParams);
        }
        overlayView.setViewSize2(horizontalMargin, verticalMargin);
    }

    @Override
    public ScanViewBase getOverlayView() {
        return overlayView;
    }

    @Override
    public void setProcessFrameListener(ProcessFrameListener listener) {
        // The previous wrapper is removed before the new one is added; a null listener wraps to
        // null, which is then passed to addFrameHandler.
        if (processFrameListener != null) {
            scanner.removeFrameHandler(processFrameListener);
        }
        processFrameListener = FrameProcessorAdapter.wrap(listener);
        scanner.addFrameHandler(processFrameListener);
    }

    @Override
    public Point convertPointToPickerCoordinates(Point point) {
        ScanViewBase view = getOverlayView();
        Point result = null;
        // Only OverlayViewBase offers the landscape-to-view transform, so for any other overlay
        // the result is null. Mapped coordinates are truncated toward zero, so 12.9 becomes 12.
        if (view instanceof OverlayViewBase) {
            final OverlayViewBase base = (OverlayViewBase)view;
            float[] mapped = new float[2];
            base.getLandscapeToViewTransform().mapPoints(mapped, new float[]{
                    (float)point.x, (float)point.y
            });
            result = new Point((int)mapped[0], (int)mapped[1]);
        }
        return result;
    }

    @Override
    public void setPinchToZoomEnabled(boolean enabled) {
        overlayView.setPinchToZoomEnabled(enabled);
    }

    @Override
    public void setPropertyChangeListener(PropertyChangeListener listener) {
        scanner.removePropertyListener(propertyChangeListener);
        propertyChangeListener = listener;
        scanner.addPropertyListener(listener);
    }

    @Override
    public void setTextRecognitionListener(TextRecognitionListener listener) {
        scanner.removeTextListener(textRecognitionListener);
        textRecognitionListener = listener;
        scanner.addTextListener(textRecognitionListener);
    }

    @Override
    public void setAutoFocusOnTapEnabled(boolean enabled) {
        overlayView.setAutoFocusOnTapEnabled(enabled);
    }

    @Override
    public ParserHandle createParserForFormat(int format) {
        return scanner.createSessionHandle(format);
    }

    /**
     * Receives scan engine callbacks and switches between the overlay and the status view;
     * errorShown records which one is showing. The picker is held weakly, so this listener does
     * not keep it alive.
     */
    private static class ScanEventHandler implements ScanEventListener {
        private boolean errorShown = false;

        private WeakReference<PickerImpl> pickerRef;

        ScanEventHandler(PickerImpl picker) {
            pickerRef = new WeakReference<>(picker);
        }

        /**
         * Visibility changes are posted to the main thread, but the session state goes to the
         * overlay directly on the calling thread.
         */
        @Override
        public void onResults(BarcodeResults results) {
            final PickerImpl picker = pickerRef.get();
            if (errorShown) {
                picker.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        picker.statusView.setVisibility(View.INVISIBLE);
                        picker.overlayView.setVisibility(View.VISIBLE);
                    }
                });
                errorShown = false;
            }
            picker.overlayView.setSessionState((ScanSessionState)results);
        }

        @Override
        public void onError(final ContextStatusException error) {
            // Swaps in the status view only on the first error since the flag was last cleared,
            // but updates its text on every error.
            final PickerImpl picker = pickerRef.get();
            picker.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!errorShown) {
                        picker.overlayView.setVisibility(View.INVISIBLE);
                        picker.statusView.setVisibility(View.VISIBLE);
                        errorShown = true;
                    }
                    picker.statusView.setText(error);
                }
            });
        }

        @Override
        public void onScanStatus(int status) {
            PickerImpl picker = pickerRef.get();
            // Statuses 0, 2 and 3 mark the overlay inactive, 1 and 4 mark it active, and any other
            // value changes nothing.
            switch (status) {
                case 3:
                case 2:
                case 0:
                    picker.overlayView.setScanningActive(false);
                    break;
                case 4:
                case 1:
                    picker.overlayView.setScanningActive(true);
                    break;
            }
        }

        @Override
        public void onScanStart() {
            // Schedules a viewfinder layout with the last known frame size; if none has been
            // reported, both values are 0 and layoutViewfinder returns at once.
            PickerImpl picker = pickerRef.get();
            if (picker != null) {
                Message msg = new Message();
                msg.what = HANDLE_MESSAGE_LAYOUT_VIEWFINDER;
                msg.obj = picker;
                msg.arg1 = picker.frameWidth;
                msg.arg2 = picker.frameHeight;
                picker.handler.sendMessage(msg);
            }
        }

        @Override
        public void onScanStop() {
            // Shows the overlay's missing-camera-permission text in the status view, using the
            // same errorShown guard as onError.
            final PickerImpl picker = pickerRef.get();
            picker.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!errorShown) {
                        picker.overlayView.setVisibility(View.INVISIBLE);
                        picker.statusView.setVisibility(View.VISIBLE);
                        errorShown = true;
                    }
                    picker.statusView.setText(picker.overlayView.getMissingCameraPermissionInfoText());
                }
            });
        }

        @Override
        public void onContextChanged(com.belritra.picker.PickerSettings settings) {
            PickerImpl picker = pickerRef.get();
            if (picker != null) {
                picker.overlayView.setScanContext(settings);
            }
        }
    }

    /**
     * Adapts a ProcessFrameListener to FrameProcessor. Equality and hash code delegate to the
     * wrapped listener, so two adapters around the same listener compare equal.
     */
    public static class FrameProcessorAdapter implements FrameProcessor {
        private ProcessFrameListener listener;

        public static FrameProcessorAdapter wrap(ProcessFrameListener listener) {
            // Null in gives null out, so callers can clear the frame listener by passing null.
            return (listener == null) ? null : new FrameProcessorAdapter(listener);
        }

        private FrameProcessorAdapter(ProcessFrameListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFrame(FrameSource source, CameraState state, ScanSessionState sessionState) {
            FrameData data = source.getFrameData();
            // The frame bytes are null when the source has no frame data; width and height still
            // come from the source.
            listener.didProcess((data != null) ? data.data : null,
                                source.getWidth(),
                                source.getHeight(),
                                sessionState);
        }

        ProcessFrameListener getListener() {
            return listener;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof FrameProcessorAdapter)) {
                return false;
            }
            FrameProcessorAdapter otherAdapter = (FrameProcessorAdapter)other;
            return listener.equals(otherAdapter.getListener());
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }

    /**
     * Tracks whether the camera preview has a size. The engine gets the preview only after
     * onPreviewSizeSet, and a camera reopen withdraws it until the next size is set.
     */
    private class CameraViewListener implements PreviewListener {
        private boolean previewSet = false;

        public boolean isPreviewSet() {
            return previewSet;
        }

        @Override
        public void onCameraOpened(CameraPreview2 preview) {
            // A newly opened camera has no size yet; while scanning, runSynchronously(null) is
            // called and then the engine's preview is cleared.
            previewSet = false;
            if (scanning) {
                scanner.runSynchronously(null);
                scanner.setPreview(null);
            }
        }

        @Override
        public void onPreviewSizeChanged(CameraPreview2 preview, int width, int height) {
            // Does nothing before onPreviewSizeSet; after it, re-lays out the viewfinder when a
            // frame size is known.
            if (previewSet) {
                scanner.setContext(viewContainer.getContext());
                if (frameWidth > 0 && frameHeight > 0) {
                    handler.sendMessage(handler.obtainMessage(HANDLE_MESSAGE_LAYOUT_VIEWFINDER,
                                                              frameWidth,
                                                              frameHeight,
                                                              PickerImpl.this));
                }
            }
        }

        @Override
        public void onPreviewSizeSet(CameraPreview2 preview, int width, int height) {
            scanner.setPreview(cameraView);
            scanner.setContext(viewContainer.getContext());
            previewSet = true;
        }
    }

    /**
     * Sits between the engine and the client's camera listener. It substitutes a no-op listener
     * for null, so forwarding needs no checks. On a camera change it records the frame size and
     * schedules a viewfinder layout before forwarding.
     */
    private class ScanEventRelay implements CameraListener {
        private final CameraListener listener;

        ScanEventRelay(CameraListener listener) {
            this.listener = (listener == null) ? new CameraListener() {
                @Override
                public void onCameraOpened(CameraController controller) {
                }

                @Override
                public void onCameraChanged(CameraController controller, CameraController.CameraFacing camera, int width,
                                            int height) {
                }

                @Override
                public void onError(String errorMsg) {
                }
            } : listener;
        }

        @Override
        public void onCameraOpened(CameraController controller) {
            listener.onCameraOpened(controller);
        }

        @Override
        public void onCameraChanged(CameraController controller, CameraController.CameraFacing camera, int width, int height) {
            // Stored for onScanStart and onPreviewSizeChanged, which re-lay out with this size
            // later.
            frameWidth = width;
            frameHeight = height;
            handler.sendMessage(handler.obtainMessage(HANDLE_MESSAGE_LAYOUT_VIEWFINDER, width, height, PickerImpl.this));
            listener.onCameraChanged(controller, camera, width, height);
        }

        @Override
        public void onError(String errorMsg) {
            listener.onError(errorMsg);
        }
    }

    /**
     * The what value of the single message type MessageHandler handles.
     */
    private static final int HANDLE_MESSAGE_LAYOUT_VIEWFINDER = 0;
}
