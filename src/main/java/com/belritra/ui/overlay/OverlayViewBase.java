/*
 * Draws the scanner's overlay above the camera preview and turns touch input into engine requests.
 * The engine pushes each processed frame through setSessionState to onScanUpdate, which stores the
 * frame size, plays the beep and posts work to the main thread; there the frame-to-view matrix is
 * rebuilt and the viewfinder briefly takes the decoded colour. setScanningActive switches between
 * SCANNING and PAUSED, and onDraw paints the viewfinder, focus circle, status line and logo from
 * this shared state. Pinches change the relative zoom, and taps are mapped back through the
 * inverted display matrix into a 0-to-1 frame point for focusing. The engine reports torch and
 * camera changes through onPropertyChange, which refreshes the two buttons.
 */
package com.belritra.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.base.camera2.CameraConfig;
import com.belritra.base.display.DisplayUtils;
import com.belritra.base.display.ResourceLocator;
import com.belritra.base.geometry.Placement;
import com.belritra.base.geometry.RectUtils;
import com.belritra.base.view.ImageResource;
import com.belritra.base.view.RotatedImageButton;
import com.belritra.base.view.StateImageButton;
import com.belritra.engine.ScanEngine;
import com.belritra.engine.ScanSessionState;
import com.belritra.engine.ScanViewBase;
import com.belritra.picker.PickerSettings;
import com.belritra.picker.PropertyChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The default overlay of the picker: a viewfinder in the chosen GUI style, torch and camera switch
 * buttons, a status line for licence messages, and the logo unless the licence hides it. It beeps
 * and vibrates for recognized codes, focuses on tap and zooms on pinch.
 *
 * <p>Engine callbacks (session state, context, scanning activity) arrive on the engine thread;
 * view changes are posted to the main thread.
 */
@SuppressLint("ViewConstructor")
public class OverlayViewBase extends ScanViewBase implements PropertyChangeListener {

    /** What the overlay shows: scanning, paused, or a code just recognized. */
    public enum ViewState {
        /**
         * The view starts PAUSED; CODE_RECOGNIZED is entered only from SCANNING and falls back to
         * SCANNING after RECOGNIZED_MS unless the state has changed in the meantime.
         */
        PAUSED, SCANNING, CODE_RECOGNIZED
    }

    /**
     * One line of text at the top of the overlay, e.g. the test licence notice.
     */
    protected final class StatusIndicator {
        /**
         * Both a non-null text and visible are needed for anything to be drawn, so a null text
         * hides the line even while scanning.
         */
        private String text = null;
        private boolean visible = false;

        /**
         * The invalidate calls go to the enclosing overlay, so a change is seen at its next
         * onDraw.
         */
        public void setText(String text) {
            this.text = text;
            invalidate();
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            invalidate();
        }

        private void draw(Canvas canvas) {
            if (visible && text != null) {
                // The baseline sits 24 dp below the top edge; x is the view's middle because
                // statusPaint uses centred alignment.
                float y = DisplayUtils.dpToPx(getContext(), 24);
                canvas.drawText(text, getWidth() / 2f, y, statusPaint);
            }
        }
    }

    /** Hold time of the decoded colour after a recognized code. */
    private static final long RECOGNIZED_MS = 500;

    /**
     * Receives torch, camera, zoom and focus requests from the buttons and gestures; the
     * constructor also registers the overlay as its property listener.
     */
    protected final ScanEngine engine;
    protected final CameraConfig cameraConfig;
    protected final StatusIndicator statusIndicator = new StatusIndicator();
    /** Maps frame pixels (landscape, as the camera delivers them) to view pixels. */
    protected final Matrix displayTransform = new Matrix();

    /**
     * When set, icons are turned by 270 degrees and getViewfinderRect always uses the landscape
     * dimensions.
     */
    private final boolean portraitUnsupported;
    private final FeedbackPlayer feedbackPlayer;
    private final StateImageButton torchButton;
    private final StateImageButton cameraSwitchButton;
    /**
     * Fed only while pinchToZoomEnabled is true, so without pinch zoom isInProgress stays false
     * and taps always focus.
     */
    private final ScaleGestureDetector scaleDetector;
    private final Paint viewfinderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * Changed only through changeState, and every caller runs it on the main thread.
     */
    private ViewState viewState = ViewState.PAUSED;
    private int guiStyle = 0;
    /** Viewfinder width and height relative to the view: portrait, then landscape. */
    private final float[] viewfinderDimension = {0.8f, 0.4f, 0.6f, 0.5f};
    /**
     * Relative to viewBounds, or to the whole view when no bounds are set; (0.5, 0.5) is the
     * middle.
     */
    private final PointF viewfinderCenter = new PointF(0.5f, 0.5f);
    private int viewfinderColor = Color.WHITE;
    private int viewfinderDecodedColor = Color.rgb(57, 204, 97);
    /**
     * In view pixels; when non-null it is used as the viewfinder rectangle as it stands.
     */
    private RectF scanBounds = null;
    private RectF viewBounds = null;
    /**
     * Relative to the view, 0 to 1; only its vertical centre is used, for the laser line of style
     * 1.
     */
    private RectF activeArea = null;
    /**
     * Null hides the focus circle; changeState clears it when scanning pauses.
     */
    private PointF focusPoint = null;
    private float focusDiameter = 0;
    private int pickerWidth = 0;
    private int pickerHeight = 0;

    /**
     * torchEnabled only decides whether the button shows; torchOn is the torch state the engine
     * reports through property 0.
     */
    private boolean torchEnabled = true;
    private boolean torchOn = false;
    private boolean frontFacing = false;
    private int cameraSwitchVisibility = 0;
    private boolean textRecognitionSwitchVisible = false;
    private boolean autoFocusOnTapEnabled = true;
    private boolean pinchToZoomEnabled = true;
    /**
     * Relative zoom; onScale keeps it within 0 to 1 before passing it to the engine.
     */
    private float zoom;

    private String missingCameraPermissionInfoText =
            "The camera could not be started. Please allow this app to use the camera.";
    private String torchOnDescription = "Torch on";
    private String torchOffDescription = "Torch off";
    private String cameraSwitchBackDescription = "Back camera";
    private String cameraSwitchFrontDescription = "Front camera";

    private final ImageResource logo;
    private boolean logoHidden = false;

    /**
     * Written on the engine thread by onScanUpdate and read on the main thread, hence volatile;
     * while they are 0 the display matrix stays identity and taps do not focus.
     */
    private volatile int frameWidth = 0;
    private volatile int frameHeight = 0;
    /**
     * Set by setViewSize2; each is subtracted on both sides of the view, so the preview is the
     * view size minus twice the margin.
     */
    private int marginX = 0;
    private int marginY = 0;

    public OverlayViewBase(Context context, ScanEngine engine, CameraConfig config, boolean portraitUnsupported,
            PickerSettings settings) {
        super(context);
        this.engine = engine;
        this.cameraConfig = config;
        this.portraitUnsupported = portraitUnsupported;
        setWillNotDraw(false);

        feedbackPlayer = new FeedbackPlayer(context);
        // Initial relative zoom; a later pinch continues from this value.
        zoom = settings.getRelativeZoom();
        viewfinderCenter.set(settings.getHotSpot());
        // Camera facing 1 is the front camera, matching the value engine.selectCamera receives for
        // the front camera.
        frontFacing = settings.getCameraFacing() == 1;

        viewfinderPaint.setStyle(Paint.Style.STROKE);
        viewfinderPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
        statusPaint.setColor(Color.WHITE);
        statusPaint.setTextAlign(Paint.Align.CENTER);
        statusPaint.setTextSize(DisplayUtils.dpToPx(context, 14));
        // The dark shadow keeps the white text readable over a bright preview.
        statusPaint.setShadowLayer(2, 1, 1, Color.BLACK);

        // On devices that cannot show the picker in portrait the icons are turned with the picture.
        int iconRotation = portraitUnsupported ? 270 : 0;
        // Both buttons share one placement; addButton mirrors it, putting the torch in the
        // top-left and the camera switch in the top-right corner.
        Placement buttonPlacement = new Placement(12, 12, 40, 40);
        torchButton = new RotatedImageButton(context, buttonPlacement, iconRotation);
        // Resource ids are keyed by state name, so setState("on") or setState("off") picks the
        // image.
        torchButton.putResourceId("off", ResourceLocator.getResourceId(context, "scanner_torch_off", "drawable"));
        torchButton.putResourceId("on", ResourceLocator.getResourceId(context, "scanner_torch_on", "drawable"));
        torchButton.setState("off");
        torchButton.setContentDescription(torchOffDescription);
        torchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the reported state; torchOn and the button image change
                // only once the engine reports property 0 back.
                OverlayViewBase.this.engine.setTorchEnabled(!torchOn);
            }
        });
        addButton(torchButton, buttonPlacement, RelativeLayout.ALIGN_PARENT_LEFT);

        cameraSwitchButton = new RotatedImageButton(context, buttonPlacement, iconRotation);
        cameraSwitchButton.putResourceId("switch", ResourceLocator.getResourceId(context, "scanner_camera_switch", "drawable"));
        cameraSwitchButton.setState("switch");
        cameraSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for whichever camera is not in use; frontFacing itself is updated only by
                // the engine's property 1 report.
                OverlayViewBase.this.engine.selectCamera(frontFacing ? 0 : 1);
            }
        });
        addButton(cameraSwitchButton, buttonPlacement, RelativeLayout.ALIGN_PARENT_RIGHT);

        int logoId = ResourceLocator.getResourceId(context, "scanner_logo", "drawable");
        // An id of 0 or below leaves logo null, and onDraw then draws no logo.
        logo = logoId > 0 ? new ImageResource(logoId) : null;

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor's distance from 1 is added to the relative zoom: 0.5 with a
                // factor of 1.1 gives 0.6, 0.5 with 0.8 gives 0.3, and 0.95 with 1.2 is clamped to
                // 1.
                zoom = Math.max(0f, Math.min(1f, zoom + (detector.getScaleFactor() - 1f)));
                OverlayViewBase.this.engine.setZoom(zoom);
                return true;
            }
        });

        engine.addPropertyListener(this);
        // Applies the initial state once both buttons exist: torch button shown and off, camera
        // switch hidden because its visibility is 0.
        updateButtons();
    }

    /** The button's placement is in dp from the top corner on the given side. */
    private void addButton(StateImageButton button, Placement placement, int side) {
        Context context = getContext();
        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(context, placement.width),
                DisplayUtils.dpToPx(context, placement.height));
        params.addRule(side);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Both side margins get the same offset so one placement serves either side;
        // RelativeLayout applies the margin on the side the button is aligned to.
        params.leftMargin = DisplayUtils.dpToPx(context, (int) placement.offsetX);
        params.rightMargin = DisplayUtils.dpToPx(context, (int) placement.offsetX);
        params.topMargin = DisplayUtils.dpToPx(context, (int) placement.offsetY);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        addView(button, params);
    }

    /**
     * Reapplies the visibility, image and content description of both buttons from the fields, so
     * every setter that changes one of them calls this afterwards.
     */
    private void updateButtons() {
        torchButton.setVisibility(torchEnabled ? View.VISIBLE : View.GONE);
        torchButton.setState(torchOn ? "on" : "off");
        torchButton.setContentDescription(torchOn ? torchOnDescription : torchOffDescription);

        // The switch needs both a front and a back camera: with visibility 1 it shows only on
        // tablets, with 2 on any such device, and with 0 never.
        boolean both = cameraConfig.hasFrontCamera() && cameraConfig.hasBackCamera();
        boolean showSwitch = both && (cameraSwitchVisibility == 2
                || (cameraSwitchVisibility == 1 && cameraConfig.isTabletDevice()));
        cameraSwitchButton.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        cameraSwitchButton.setContentDescription(frontFacing ? cameraSwitchFrontDescription : cameraSwitchBackDescription);
    }

    /**
     * The transform from frame pixels to view pixels; the returned matrix is a copy.
     */
    public Matrix getLandscapeToViewTransform() {
        // A copy, so callers cannot change the matrix the overlay uses for drawing and tap focus.
        return new Matrix(displayTransform);
    }

    /**
     * The camera preview fills the view less the margins; a portrait view shows the landscape
     * frame turned by 90 degrees clockwise.
     */
    private void updateDisplayTransform() {
        // Negative margins make the preview area larger than the view, e.g. a 1080-wide view with
        // marginX -60 gives 1200.
        int width = getWidth() - 2 * marginX;
        int height = getHeight() - 2 * marginY;
        displayTransform.reset();
        // The reset comes first so that an unknown frame or empty view leaves identity rather than
        // a stale matrix.
        if (frameWidth <= 0 || frameHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Portrait trace with a 1280x720 frame in a 720x1280 view: rotating 90 degrees sends (x,
        // y) to (-y, x), the shift by 720 gives (720 - y, x), and both scales are 1, so frame
        // corner (0, 0) lands at the top right (720, 0).
        if (height > width) {
            displayTransform.setRotate(90);
            displayTransform.postTranslate(frameHeight, 0);
            displayTransform.postScale((float) width / frameHeight, (float) height / frameWidth);
        } else {
            // Landscape needs only a scale: a 1280x720 frame in a 1920x1080 view scales by 1.5 on
            // both axes.
            displayTransform.setScale((float) width / frameWidth, (float) height / frameHeight);
        }
        // The margin shift comes last so it is applied in view pixels, after the scaling.
        displayTransform.postTranslate(marginX, marginY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayTransform();
    }

    /**
     * Called on the engine thread after every processed frame; the state is valid only during
     * the call. Recognized codes and new tracks are played at once.
     */
    protected void onScanUpdate(ScanSessionState state) {
        // The frame size is stored before posting so the posted transform update already sees it.
        frameWidth = state.getWidth();
        frameHeight = state.getHeight();
        // Evaluated here and captured as a final boolean because the runnable runs after the state
        // is no longer valid.
        final boolean recognized = !state.getBarcodes().isEmpty();
        // A recognized code takes priority, so a frame plays at most one of the two sounds.
        if (recognized) {
            feedbackPlayer.playBeep();
        } else if (state.isTrackerEnabled() && state.hasNewTrack()) {
            feedbackPlayer.playTrackingBeep();
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Rebuilt on every frame because the frame size may have changed.
                updateDisplayTransform();
                // A paused overlay does not flash; a code recognized while already CODE_RECOGNIZED
                // does not restart the timer, so the colour lasts RECOGNIZED_MS from the first
                // code.
                if (recognized && viewState == ViewState.SCANNING) {
                    changeState(ViewState.CODE_RECOGNIZED);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If scanning paused during the delay, the view stays PAUSED instead
                            // of returning to SCANNING.
                            if (viewState == ViewState.CODE_RECOGNIZED) {
                                changeState(ViewState.SCANNING);
                            }
                        }
                    }, RECOGNIZED_MS);
                }
                invalidate();
            }
        });
    }

    /**
     * While scanning, the status line shows the licence message, if any.
     */
    protected void onStateChanged(ViewState state) {
        // CODE_RECOGNIZED keeps the status line visible; only PAUSED hides it.
        statusIndicator.setVisible(state != ViewState.PAUSED);
    }

    private void changeState(ViewState state) {
        // Setting the current state again does nothing, so onStateChanged and the redraw run only
        // on real transitions.
        if (state != viewState) {
            viewState = state;
            onStateChanged(state);
            if (state == ViewState.PAUSED) {
                focusPoint = null;
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later drawings lie on top of earlier ones: viewfinder, focus circle, status line, then
        // the logo.
        super.onDraw(canvas);
        drawViewfinder(canvas);
        if (focusPoint != null) {
            // The circle uses viewfinderPaint, so it takes whatever colour and alpha
            // drawViewfinder last set.
            canvas.drawCircle(focusPoint.x, focusPoint.y, focusDiameter / 2f, viewfinderPaint);
        }
        statusIndicator.draw(canvas);
        if (logo != null && !logoHidden) {
            Bitmap bitmap = logo.getBitmap(getContext());
            if (bitmap != null) {
                int margin = DisplayUtils.dpToPx(getContext(), 12);
                // The logo is anchored to the bottom-right corner, 12 dp in from both edges.
                canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth() - margin,
                        getHeight() - bitmap.getHeight() - margin, null);
            }
        }
    }

    /**
     * Styles: 1 a laser line through the active area, 2 the corners of the viewfinder frame; 0
     * (plain), 3 (matrix scan) and 4 (locations only) draw no viewfinder.
     */
    private void drawViewfinder(Canvas canvas) {
        // Styles other than 1 and 2 return here, as does a view not yet laid out.
        if ((guiStyle != 1 && guiStyle != 2) || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int color = viewState == ViewState.CODE_RECOGNIZED ? viewfinderDecodedColor : viewfinderColor;
        viewfinderPaint.setColor(color);
        // While paused the lines are drawn at alpha 100 of 255, dimmed.
        viewfinderPaint.setAlpha(viewState == ViewState.PAUSED ? 100 : 255);
        RectF frame = getViewfinderRect();
        switch (guiStyle) {
            case 1: {
                // activeArea is relative, so its centre is scaled by the view height: a band from
                // 0.46 to 0.54 in a 1000-pixel view puts the laser at y 500.
                float y = activeArea != null ? activeArea.centerY() * getHeight() : frame.centerY();
                canvas.drawLine(frame.left, y, frame.right, y, viewfinderPaint);
                break;
            }
            default: {
                // Corner strokes are a fifth of the shorter side: a 400x200 frame gets 40-pixel
                // corners.
                float corner = Math.min(frame.width(), frame.height()) / 5f;
                canvas.drawLine(frame.left, frame.top, frame.left + corner, frame.top, viewfinderPaint);
                canvas.drawLine(frame.left, frame.top, frame.left, frame.top + corner, viewfinderPaint);
                canvas.drawLine(frame.right, frame.top, frame.right - corner, frame.top, viewfinderPaint);
                canvas.drawLine(frame.right, frame.top, frame.right, frame.top + corner, viewfinderPaint);
                canvas.drawLine(frame.left, frame.bottom, frame.left + corner, frame.bottom, viewfinderPaint);
                canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - corner, viewfinderPaint);
                canvas.drawLine(frame.right, frame.bottom, frame.right - corner, frame.bottom, viewfinderPaint);
                canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - corner, viewfinderPaint);
                break;
            }
        }
    }

    /**
     * Scan bounds, when set, win over the relative dimension around the centre; the dimension is
     * relative to the view bounds when these are set.
     */
    private RectF getViewfinderRect() {
        if (scanBounds != null) {
            return scanBounds;
        }
        // The relative dimensions and centre refer to the view bounds when set, otherwise to the
        // whole view.
        RectF around = viewBounds != null ? viewBounds : new RectF(0, 0, getWidth(), getHeight());
        float width = around.width();
        float height = around.height();
        // A square area counts as portrait, unless the device cannot show portrait.
        boolean portrait = height >= width && !portraitUnsupported;
        // Portrait 1000x2000 gives 0.8 x 1000 by 0.4 x 2000, an 800x800 frame; landscape 2000x1000
        // gives 0.6 x 2000 by 0.5 x 1000, 1200x500.
        float w = (portrait ? viewfinderDimension[0] : viewfinderDimension[2]) * width;
        float h = (portrait ? viewfinderDimension[1] : viewfinderDimension[3]) * height;
        RectF frame = RectUtils.rectAroundCenter(around, w, h);
        // The target point is viewfinderCenter scaled into the area: (0.5, 0.5) in a 1000x2000
        // view gives (500, 1000).
        return RectUtils.rectAt(frame, new PointF(around.left + viewfinderCenter.x * width,
                around.top + viewfinderCenter.y * height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pinchToZoomEnabled) {
            // The detector sees every event before the tap check so isInProgress reflects the
            // current gesture.
            scaleDetector.onTouchEvent(event);
        }
        // Only the release of a touch that is not part of a pinch focuses.
        if (autoFocusOnTapEnabled && event.getAction() == MotionEvent.ACTION_UP && !scaleDetector.isInProgress()) {
            focusAt(event.getX(), event.getY());
        }
        // Returning true keeps the gesture's later events, including ACTION_UP, coming to this
        // view; with both features off the touch is not consumed.
        return autoFocusOnTapEnabled || pinchToZoomEnabled;
    }

    /** The tapped view point becomes a point of the frame, from 0 to 1 on each axis. */
    private void focusAt(float x, float y) {
        Matrix toFrame = new Matrix();
        // No focus before the first frame, or when the display matrix cannot be inverted.
        if (frameWidth <= 0 || frameHeight <= 0 || !displayTransform.invert(toFrame)) {
            return;
        }
        float[] point = {x, y};
        // Landscape trace with scale 1.5: a tap at (960, 540) maps to frame point (640, 360),
        // which in a 1280x720 frame becomes (0.5, 0.5) for the engine.
        toFrame.mapPoints(point);
        // The circle is drawn at the tap in view coordinates with a 48 dp diameter.
        setFocusPoint(x, y, DisplayUtils.dpToPx(getContext(), 48));
        engine.requestFocusAt(new PointF(point[0] / frameWidth, point[1] / frameHeight));
    }

    @Override
    public void onPropertyChange(final int property, final int value) {
        // The engine may report from another thread, so field and button changes are posted to the
        // main thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (property == 0) {
                    // Property 0 is the torch, on only for value 2; property 1 is the camera,
                    // front for value 1; other properties just refresh the buttons.
                    torchOn = value == 2;
                } else if (property == 1) {
                    frontFacing = value == 1;
                }
                updateButtons();
            }
        });
    }

    // ScanViewBase of the engine

    @Override
    public void setSessionState(ScanSessionState state) {
        onScanUpdate(state);
    }

    /**
     * Reads the licence's feature flags, which need the engine's recognition context: called on
     * the engine thread once settings are applied.
     */
    @Override
    public void setScanContext(final PickerSettings context) {
        // The licence flags are read on the calling thread before posting; only view changes go to
        // the main thread.
        final boolean testLicense = engine.isTestLicense();
        final boolean mustGoOnline = engine.showsMustGoOnlineMessage();
        final boolean hideLogo = engine.hidesLogo();
        post(new Runnable() {
            @Override
            public void run() {
                String message = null;
                // The online message wins over the test licence notice; with neither, a null text
                // hides the status line.
                if (mustGoOnline) {
                    message = "Please connect to the internet to validate the licence.";
                } else if (testLicense) {
                    message = "Test licence: not for use in production.";
                }
                statusIndicator.setText(message);
                logoHidden = hideLogo;
                boolean portrait = getHeight() >= getWidth();
                // Index 1 holds the portrait area and 0 the landscape one; the rectangle is
                // copied, so later changes to the settings do not move the laser.
                activeArea = new RectF(context.getActiveScanningArea(portrait ? 1 : 0));
                invalidate();
            }
        });
    }

    /** Margins of the camera preview, negative when it is larger than the view. */
    @Override
    public void setViewSize2(int width, int height) {
        // Stored as margins, not as a size; see updateDisplayTransform.
        marginX = width;
        marginY = height;
        updateDisplayTransform();
        invalidate();
    }

    @Override
    public String getMissingCameraPermissionInfoText() {
        return missingCameraPermissionInfoText;
    }

    @Override
    public void setAutoFocusOnTapEnabled(boolean enabled) {
        // Read at the next touch event.
        autoFocusOnTapEnabled = enabled;
    }

    @Override
    public void setPinchToZoomEnabled(boolean enabled) {
        pinchToZoomEnabled = enabled;
    }

    @Override
    public void setScanningActive(final boolean active) {
        // Posted so that viewState changes only on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                changeState(active ? ViewState.SCANNING : ViewState.PAUSED);
            }
        });
    }

    @Override
    public void setViewfinderCenter(PointF center) {
        viewfinderCenter.set(center);
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    // ScanViewBase of the picker

    @Override
    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
        updateButtons();
    }

    @Override
    public void setVibrateEnabled(boolean enabled) {
        feedbackPlayer.setVibrationEnabled(enabled);
    }

    @Override
    public void setBeepEnabled(boolean enabled) {
        feedbackPlayer.setSoundEnabled(enabled);
    }

    @Override
    public void setProperty(String name, Object obj) {
        properties.put(name, obj);
        invalidate();
    }

    @Override
    public void setViewBounds(int leftX, int topY, int rightX, int bottomY) {
        // Consulted by getViewfinderRect only while no scan bounds are set.
        viewBounds = new RectF(leftX, topY, rightX, bottomY);
        invalidate();
    }

    @Override
    public void setViewSize(int width, int height) {
        pickerWidth = width;
        pickerHeight = height;
        invalidate();
    }

    @Override
    public void setScanBounds(int left, int top, int right, int bottom) {
        // From now on the viewfinder is exactly this rectangle in view pixels, whatever the
        // relative dimension or centre.
        scanBounds = new RectF(left, top, right, bottom);
        invalidate();
    }

    /** Shows a focus circle at the given view point until scanning pauses. */
    @Override
    public void setFocusPoint(float x, float y, float diameter) {
        // A new focus point replaces the previous one; the circle stays until scanning pauses.
        focusPoint = new PointF(x, y);
        focusDiameter = diameter;
        invalidate();
    }

    @Override
    public void setZoomCenter(float x, float y, float relativeZoom) {
        // Stored so that a following pinch starts from this zoom.
        zoom = relativeZoom;
        engine.setZoom(relativeZoom);
    }

    /** Relative to the view, from 0 to 1; the laser runs through its middle. */
    @Override
    public void setActiveArea(float left, float top, float right, float bottom) {
        // Replaces the area set from the scan context; whichever call comes last decides where the
        // laser runs.
        activeArea = new RectF(left, top, right, bottom);
        invalidate();
    }

    @Override
    public void setTorchOffImage(Bitmap image) {
        // Keyed by the same state names the constructor uses for the resource ids.
        torchButton.putBitmap("off", image);
    }

    @Override
    public void setTorchOnImage(Bitmap image) {
        torchButton.putBitmap("on", image);
    }

    /** 0: never, 1: on tablets, 2: always; only where there are front and back cameras. */
    @Override
    public void setCameraSwitchVisibility(int visibility) {
        cameraSwitchVisibility = visibility;
        updateButtons();
    }

    @Override
    public void setTextRecognitionSwitchVisible(boolean visible) {
        textRecognitionSwitchVisible = visible;
    }

    @Override
    public void setGuiStyle(int guiStyle) {
        this.guiStyle = guiStyle;
        invalidate();
    }

    @Override
    public void setMissingCameraPermissionInfoText(String text) {
        missingCameraPermissionInfoText = text;
    }

    @Override
    public void setTorchOnContentDescription(String description) {
        // Each content description setter calls updateButtons, so the new text applies to the
        // button at once.
        torchOnDescription = description;
        updateButtons();
    }

    @Override
    public void setTorchOffContentDescription(String description) {
        torchOffDescription = description;
        updateButtons();
    }

    @Override
    public void setCameraSwitchBackContentDescription(String description) {
        cameraSwitchBackDescription = description;
        updateButtons();
    }

    @Override
    public void setCameraSwitchFrontContentDescription(String description) {
        cameraSwitchFrontDescription = description;
        updateButtons();
    }

    @Override
    public void setScanSoundResource(int soundResource) {
        feedbackPlayer.setBeepResource(getContext(), soundResource);
    }

    @Override
    public void setViewfinderDimension(float width, float height, float landscapeWidth, float landscapeHeight) {
        // Portrait width and height come first, then landscape, matching the index order
        // getViewfinderRect reads.
        viewfinderDimension[0] = width;
        viewfinderDimension[1] = height;
        viewfinderDimension[2] = landscapeWidth;
        viewfinderDimension[3] = landscapeHeight;
        invalidate();
    }

    @Override
    public void setViewfinderColor(float red, float green, float blue) {
        viewfinderColor = toColor(red, green, blue);
        invalidate();
    }

    @Override
    public void setViewfinderDecodedColor(float red, float green, float blue) {
        viewfinderDecodedColor = toColor(red, green, blue);
        invalidate();
    }

    private static int toColor(float red, float green, float blue) {
        // Components run from 0 to 1: 0.5 becomes Math.round(127.5) = 128, and 1 becomes 255.
        return Color.rgb(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }
}
