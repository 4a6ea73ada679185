/*
 * Runs barcode recognition on a dedicated engine thread fed by camera frames, and drives camera
 * setup, focus, orientation and listener callbacks. Public methods post Message codes to
 * EngineHandler, so engine state is changed on the engine thread. FrameListener queues each camera
 * frame in queuedFrames and posts ENGINE_PROCESSFRAME. processFrameResult then routes the frame to
 * the pipeline or the recognition context, and finishFrame fans the results out to text, scan,
 * error and frame listeners. setCameraState must be processed first, because it creates the camera
 * controller, recognition context, scanner and session state that almost every other step uses.
 */
package com.belritra.engine;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belritra.base.camera.CameraController;
import com.belritra.base.camera.CameraController.CameraFacing;
import com.belritra.base.camera.CameraPreview2;
import com.belritra.base.camera.FocusConfig;
import com.belritra.base.camera.FrameCallback;
import com.belritra.base.camera2.CameraConfig;
import com.belritra.base.frame.CameraState;
import com.belritra.base.frame.FrameSource;
import com.belritra.base.display.DisplayUtils;
import com.belritra.parser.ParserHandle;
import com.belritra.picker.AreaSettings;
import com.belritra.picker.ListenerSet;
import com.belritra.picker.PickerSettings;
import com.belritra.picker.PropertyChangeListener;
import com.belritra.engine.ScanTypes.ScanMarker;
import com.belritra.engine.ScanTypes.ScanRegion;
import com.belritra.picker.engine.location.LocationProvider;
import com.belritra.picker.engine.pipeline.ScanPipeline;
import com.belritra.picker.text.TextRecognitionListener;
import com.belritra.recognition.BarcodeScanner;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.ContextStatusException;
import com.belritra.recognition.Native;
import com.belritra.recognition.ObjectTracker;
import com.belritra.recognition.RecognitionContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;

/**
 * A HandlerThread whose looper runs every ENGINE_* message; access goes through getInstance.
 */
public class ScanEngine extends HandlerThread {

	/**
	 * Controls whether requestLocation passes the last known device location to the recognition
	 * context.
	 */
	public enum LocationMode {
		IF_AVAILABLE, NO
	}

	/**
	 * Held weakly, so getInstance builds a new engine and a new thread once the old one has been
	 * collected.
	 */
	private static WeakReference<ScanEngine> instance = null;

	/**
	 * The EngineHandler bound to this thread's looper; every public setter posts through it.
	 */
	private Handler handler = null;

	/**
	 * The last working range passed to setOrientation: 1 selects the near focus range and 2 the
	 * far one. applyFocusSettings re-applies it to each new focus controller.
	 */
	private int orientation;

	private CameraController camera = null;

	private RecognitionContext recognitionContext = null;

	private BarcodeScanner barcodeScanner = null;

	/**
	 * Set when scanner settings change; applyPendingSettings pushes them to barcodeScanner once
	 * and clears the flag.
	 */
	private boolean settingsDirty = false;

	private FocusStateMachineHandle focusController = null;
	/**
	 * Holds the preview surface last given to applyPreview; applyCameraState resets it to null.
	 */
	private CameraPreview2 pendingCameraState = null;

	/**
	 * Display orientation in degrees from the last updateOrientation; it is handed to the pipeline
	 * with each frame.
	 */
	private int cameraRotation;

	private FrameListener frameListener = new FrameListener();

	private CameraStateListener cameraListener = new CameraStateListener();

	/**
	 * True while frames should be recognized; when false, FrameListener releases frames at once
	 * instead of queueing them.
	 */
	private boolean sequenceActive = false;

	/**
	 * Set from the custom parameter sendFramesToEngineAndLocation; when false, active frames skip
	 * both location lookup and recognition but still reach finishFrame.
	 */
	private boolean sendFramesToEngine = true;

	private ScanEventListener listener = null;
	private ListenerSet<com.belritra.picker.ScanListener> scanListeners = new ListenerSet<com.belritra.picker.ScanListener>();

	private ListenerSet<FrameProcessor> frameHandlers = new ListenerSet<FrameProcessor>();
	private ListenerSet<FrameProcessor> frameEndHandlers = new ListenerSet<FrameProcessor>();

	private ListenerSet<PropertyChangeListener> propertyListeners = new ListenerSet<PropertyChangeListener>();
	private ListenerSet<TextRecognitionListener> textListeners = new ListenerSet<TextRecognitionListener>();
	/** Frames sent to the engine thread and not yet taken from its queue. */
	private final List<ScanRegion> queuedFrames = new ArrayList<ScanRegion>();

	private PickerSettings settings = null;

	private CameraConfig cameraSupport = null;

	private boolean fixedOrientation = false;

	/**
	 * Last display rotation seen by checkDisplayRotation; -1 makes the first check always count as
	 * a change.
	 */
	private int displayRotation = -1;

	private ScanSessionState frameProcessor = null;

	private WeakReference<Context> contextRef = null;

	private LocationMode locationMode = LocationMode.NO;
	/**
	 * Time in milliseconds of the last location lookup, used to throttle requestLocation.
	 */
	private long lastLocationTime = 0;

	/**
	 * True while the pipeline still holds a frame. New frames are then released unprocessed, and
	 * ENGINE_STOPSCAN waits until finishFrame clears it.
	 */
	private boolean frameSkipping = false;

	/**
	 * Cleared by the custom parameter location_highlighting_only; when false, text and scan
	 * listeners are not called.
	 */
	private boolean scanEnabled = true;

	private ScanPipeline pipeline = null;

	// Frame processing modes: 1 = pipeline, 2 = recognition engine, 3 = alternate between both
	private static final int PROCESS_MODE_PIPELINE = 1;
	private static final int PROCESS_MODE_ENGINE = 2;
	private static final int PROCESS_MODE_TOGGLE = 3;

	/**
	 * One of the PROCESS_MODE_* values, chosen by setFrameMode from the settings' recognition
	 * mode.
	 */
	private int processingMode = PROCESS_MODE_ENGINE;

	/**
	 * Flipped on every active frame in toggle mode to alternate between pipeline and engine.
	 */
	private boolean toggleFlag = false;
	/**
	 * Callbacks from beginFrameSequence, run on the engine thread when the next frame arrives,
	 * whether that frame is active or dropped.
	 */
	private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

	/**
	 * Runs and then drops every queued start callback, skipping null entries, so each one runs
	 * only once.
	 */
	private void runPendingCallbacks() {
		for (Runnable r : pendingRunnables) {
			if (r != null){
				r.run();
			}
		}
		pendingRunnables.clear();
	}
	/**
	 * Callbacks from applySettingsAsync; they run right after the next push of scanner settings.
	 */
	private ArrayList<Runnable> settingsRunnables = new ArrayList<Runnable>();
	/**
	 * License key that built the current recognition context; a different non-null key forces a
	 * rebuild.
	 */
	private String contextKey = null;

	/**
	 * Private so that getInstance is the only way to build one; location use defaults to
	 * IF_AVAILABLE.
	 */
	private ScanEngine() {
		super("engine thread");
		// The thread must be started before getLooper, which waits until the looper exists, so the
		// handler can be bound.
		start();
		handler = new EngineHandler(getLooper());
		displayRotation = -1;
		listener = null;
		locationMode = LocationMode.IF_AVAILABLE;
	}

	/**
	 * Returns the live engine, or builds one and stores it weakly when none exists or the old one
	 * was collected.
	 */
	public static ScanEngine getInstance() {
		ScanEngine result = null;
		if (instance != null)
			{result = instance.get();}
		if (result == null) {
			result = new ScanEngine();
			instance = new WeakReference<ScanEngine>(result);
		}
		return result;
	}

	/**
	 * True when the license name is "Test" or the context reports the test-license feature; needs
	 * the recognition context that setCameraState creates.
	 */
	public boolean isTestLicense() {
		return Native.sc_license_name().equals("Test")
				|| Native.sc_recognition_context_has_feature(
						recognitionContext.getHandle(),
						Native.SC_SDK_FEATURE_SHOW_TEST_LICENSE_MESSAGE_get()) != 0;
	}

	public boolean showsMustGoOnlineMessage() {
		return Native
				.sc_recognition_context_has_feature(
						recognitionContext.getHandle(),
						Native.SC_SDK_FEATURE_SHOW_MUST_GO_ONLINE_MESSAGE_get()) != 0;
	}

	public boolean hidesLogo() {
		return Native.sc_recognition_context_has_feature(
				recognitionContext.getHandle(),
				Native.SC_SDK_FEATURE_HIDE_LOGO_get()) != 0;
	}

	/**
	 * Listener registration is posted, so the set changes on the engine thread between frames and
	 * never while it is being iterated.
	 */
	public void addScanListener(com.belritra.picker.ScanListener listener) {
		handler.sendMessage(handler.obtainMessage(ENGINE_ADDSCANLISTENER,
				listener));
	}

	public void setCameraCallback(com.belritra.base.camera.CameraListener listener){
		handler.sendMessage(handler.obtainMessage(ENGINE_SETCAMERACALLBACK,
				listener));
	}
	public void setListener(ScanEventListener listener) {
		handler.sendMessage(handler.obtainMessage(ENGINE_SETLISTENER, listener));
	}

	/**
	 * The callback message is posted before the settings message, so the callback is queued in
	 * settingsRunnables when applySettings reaches applyPendingSettings, and it runs right after
	 * the new scanner settings are applied.
	 */
	public void applySettingsAsync(PickerSettings settings, Runnable r) {
		if (r != null)
			{handler.sendMessage(handler.obtainMessage(ENGINE_ADDSETTINGSCALLBACK,
					r));}
		handler.sendMessage(handler.obtainMessage(ENGINE_APPLYSETTINGS, settings));
	}

	public void removeScanListener(com.belritra.picker.ScanListener listener) {
		handler.sendMessage(handler.obtainMessage(
				ENGINE_REMOVESCANLISTENER, listener));
	}

	public void addFrameHandler(FrameProcessor handler2) {
		handler.sendMessage(handler.obtainMessage(ENGINE_ADDFRAMEHANDLER,
				handler2));
	}

	public void removeFrameHandler(FrameProcessor handler2) {
		handler.sendMessage(handler.obtainMessage(ENGINE_REMOVEFRAMEHANDLER,
				handler2));
	}

	public void removeFinishHandler(FrameProcessor handler) {
		this.handler.sendMessage(this.handler.obtainMessage(
				ENGINE_REMOVEFINISHHANDLER, handler));
	}

	public void addFinishHandler(FrameProcessor finishHandler) {
		handler.sendMessage(handler.obtainMessage(ENGINE_ADDFINISHHANDLER,
				finishHandler));
	}

	/**
	 * Posts ENGINE_STOPSCAN with a two-party barrier and blocks until the engine thread has
	 * stopped the sequence and reached the barrier. Only then does it run the runnable on the
	 * calling thread. Exceptions from await are ignored.
	 */
	public void runSynchronously(Runnable runnable) {

		CyclicBarrier cb = new CyclicBarrier(2);
		handler.sendMessage(handler.obtainMessage(ENGINE_STOPSCAN, cb));

		try {
			cb.await();
		} catch (Exception e1) {
		}

		if (runnable != null)
			{runnable.run();}
	}

	public float getZoom() {
		return camera == null ? 0 : camera.getMaxZoom();
	}

	public void addPropertyListener(PropertyChangeListener pcl) {
		handler.sendMessage(handler.obtainMessage(ENGINE_ADDPROPERTYLISTENER, pcl));
	}
	public void removePropertyListener(PropertyChangeListener pcl) {
		handler.sendMessage(handler.obtainMessage(ENGINE_REMOVEPROPERTYLISTENER, pcl));
	}

	public void addTextListener(TextRecognitionListener pcl) {
		handler.sendMessage(handler.obtainMessage(ENGINE_ADDTEXTLISTENER, pcl));
	}
	public void removeTextListener(TextRecognitionListener pcl) {
		handler.sendMessage(handler.obtainMessage(ENGINE_REMOVETEXTLISTENER, pcl));
	}

	private void assignListener(ScanEventListener listener2) {
		this.listener = listener2;
	}

	/**
	 * Checks camera support on the caller's thread, which needs setCameraState to have run. It
	 * drops frames that are already queued so none from the old camera are processed, then posts
	 * the switch and a focus unlock.
	 */
	public boolean selectCamera(int cameraId) {

		boolean result = false;

		if (cameraSupport.hasCamera(cameraId)) {

			cancelPendingFrames();
			handler.sendMessage(handler.obtainMessage(ENGINE_SWITCHCAMERA,
					Integer.valueOf(cameraId)));
			requestFrameUpdate();
			result = true;
		}
		return result;
	}

	/**
	 * Dropped frames are released, so their buffers go back to the camera.
	 */
	private void cancelPendingFrames() {
		// Removing the messages and releasing the frames under the same lock FrameListener uses
		// means no frame can be queued between the two steps.
		synchronized (queuedFrames) {
			handler.removeMessages(ENGINE_PROCESSFRAME);
			for (ScanRegion region : queuedFrames) {
				region.frame.release();
			}
			queuedFrames.clear();
		}
	}

	/**
	 * Posts ENGINE_PAUSEFOCUS, which unlocks the camera focus on the engine thread.
	 */
	private void requestFrameUpdate() {
		handler.sendEmptyMessage(ENGINE_PAUSEFOCUS);
	}

	/**
	 * Returns 1 for the front camera and 0 otherwise, matching the values switchCamera accepts.
	 */
	public int getCameraFacing() {
		return camera.getFacing() == CameraFacing.FRONT ? 1 : 0;
	}

	public int getCameraCapabilities() {
		return camera == null ? 0 : camera.getZoomLevel();
	}

	public void setTorchEnabled(boolean enabled) {

		handler.sendMessage(handler.obtainMessage(ENGINE_SETTORCHENABLED,
				Boolean.valueOf(enabled)));
	}

	public void setZoom(float zoom) {

		handler.sendMessage(handler.obtainMessage(ENGINE_APPLYZOOM,
				Float.valueOf(zoom)));
	}

	public void setPreview(CameraPreview2 preview) {
		Message msg = handler.obtainMessage(ENGINE_STARTPREVIEW, preview);
		handler.sendMessage(msg);
	}

	public void setContext(Context context) {
		final Message msg = handler.obtainMessage(ENGINE_SETCONTEXT);
		msg.obj = context;
		handler.sendMessage(msg);
	}

	/**
	 * Placed at the front of the queue so a tap focuses before any frames still waiting are
	 * handled.
	 */
	public void requestFocusAt(PointF point) {
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(
				ENGINE_FOCUSAT, point));
	}

	/**
	 * Normal scanning uses RESUME, which turns recognition on as soon as the preview starts.
	 * Matrix scanning uses START, which leaves sequenceActive as it was.
	 */
	public void startScanning(boolean matrixScan, Runnable r) {
		cancelPendingFrames();
		if (!matrixScan) {
			handler.sendMessage(handler.obtainMessage(ENGINE_SETFRAMESEQUENCE,
					ENGINE_SUBMSG_RESUME, 0, r));
		} else {
			handler.sendMessage(handler.obtainMessage(ENGINE_SETFRAMESEQUENCE,
					ENGINE_SUBMSG_START, 0, r));
		}
		requestFrameUpdate();
	}

	/**
	 * Queued frames are dropped first, so no frame already captured is recognized after the pause
	 * is requested.
	 */
	public void pauseScanning(Runnable r) {
		cancelPendingFrames();
		handler.sendMessage(handler.obtainMessage(ENGINE_SETFRAMESEQUENCE,
				ENGINE_SUBMSG_PAUSE, 0, r));
		requestFrameUpdate();
	}

	/**
	 * Unlike start, this keeps the camera and preview as they are and only restarts the
	 * recognition sequence.
	 */
	public void continueScanning(Runnable r) {
		cancelPendingFrames();
		handler.sendMessage(handler.obtainMessage(ENGINE_SETFRAMESEQUENCE,
				ENGINE_SUBMSG_CONTINUE, 0, r));
		requestFrameUpdate();
	}

	/**
	 * Message codes read by EngineHandler.handleMessage; each one maps to a private method run on
	 * the engine thread.
	 */
	private static final int ENGINE_SETUP_CAMERA = 0;
	private static final int ENGINE_STARTPREVIEW = 1;
	private static final int ENGINE_SETCONTEXT = 2;
	private static final int ENGINE_PROCESSFRAME = 3;
	private static final int ENGINE_SETFRAMESEQUENCE = 4;
	private static final int ENGINE_SWITCHCAMERA = 16;

	private static final int ENGINE_FOCUSAT = 22;
	private static final int ENGINE_SETTORCHENABLED = 23;
	private static final int ENGINE_APPLYZOOM = 25;
	private static final int ENGINE_SETFOCUSMODE = 26;
	private static final int ENGINE_PAUSEFOCUS = 27;

	private static final int ENGINE_STARTSEQUENCE = 28;

	private static final int ENGINE_SETLISTENER = 35;

	private static final int ENGINE_ADDSCANLISTENER = 30;
	private static final int ENGINE_REMOVESCANLISTENER = 38;
	private static final int ENGINE_CHECKORIENTATION = 32;
	private static final int ENGINE_SETCAMERACALLBACK = 34;
	private static final int ENGINE_ADDFRAMEHANDLER = 41;
	private static final int ENGINE_REMOVEFRAMEHANDLER = 42;
	private static final int ENGINE_ADDFINISHHANDLER = 43;
	private static final int ENGINE_REMOVEFINISHHANDLER = 44;
	private static final int ENGINE_STOPSCAN = 46;
	private static final int ENGINE_FINISHFRAME = 47;
	private static final int ENGINE_SETFRAMEMODE = 48;
	private static final int ENGINE_ADDPROPERTYLISTENER = 49;
	private static final int ENGINE_REMOVEPROPERTYLISTENER = 50;
	private static final int ENGINE_ADDSETTINGSCALLBACK = 51;
	private static final int ENGINE_ADDTEXTLISTENER = 52;
	private static final int ENGINE_REMOVETEXTLISTENER = 53;
	private static final int ENGINE_RUNCALLBACKS = 54;
	private static final int ENGINE_APPLYSETTINGS = 36;

	// Operations carried in arg1 of ENGINE_SETFRAMESEQUENCE
	private static final int ENGINE_SUBMSG_PAUSE = 0;
	private static final int ENGINE_SUBMSG_RESUME = 1;
	private static final int ENGINE_SUBMSG_START = 2;
	private static final int ENGINE_SUBMSG_STOP = 3;
	private static final int ENGINE_SUBMSG_CONTINUE = 4;

	/**
	 * Switches to continuous focus with tap-to-focus only on devices that use focus-range mode and
	 * when no fixed lensPosition is set.
	 */
	private void enableContinuousFocus() {
		if ((cameraSupport != null) &&  cameraSupport.usesFocusRangeMode()
				&& !hasManualLensPosition()) {
			FocusConfig cfg = new FocusConfig();
			cfg.tapToFocus = true;
			cfg.mode = FocusConfig.FocusMode.CONTINUOUS;
			cfg.region = null;
			cfg.lockFocus = false;
			camera.setFocus(cfg);
		}
	}

	private boolean hasManualLensPosition() {
		return settings.getCustomParameters().get("lensPosition") != null;
	}

	/**
	 * Carries out one ENGINE_SUBMSG_* operation. The listener is told the raw operation code
	 * first, before any state changes.
	 */
	private void handleFrameSequenceAction(int op, Runnable r) {

		// The listener hears every operation, including ones that follow from listener actions in
		// finishFrame.
		if (listener != null) {
			listener.onScanStatus(op);
		}
		switch (op) {
		case ENGINE_SUBMSG_PAUSE: {
			sequenceActive = false;

			enableContinuousFocus();

			if (r != null) {
				r.run();
			}
		}
			break;
		case ENGINE_SUBMSG_RESUME:
			startNewSequence();
			beginFrameSequence(false, r);
			break;
		// Matrix scanning starts the preview without setting sequenceActive; only the RESUME path
		// turns recognition on here.
		case ENGINE_SUBMSG_START: {
			startNewSequence();
			beginFrameSequence(true, r);
		}
			break;
		case ENGINE_SUBMSG_STOP: {
			endFrameSequence();
			stopCamera();
		}
			break;
		// Restarts recognition without touching the camera. With no scan listeners the whole
		// session is reset; otherwise only the tracker is cleared, so existing codes stay in the
		// session.
		case ENGINE_SUBMSG_CONTINUE: {
			sequenceActive = true;
			recognitionContext.startNewFrameSequence();
			// The callback here runs at once, unlike RESUME and START, where it waits for the
			// first frame.
			if (scanListeners.isEmpty())
				{frameProcessor.resetSession();}
			else
				{frameProcessor.clearTracker();}

			if (r != null) {
				r.run();
			}
		}
			break;
		default:
			break;
		}
	}

	private void stopCamera() {
		camera.startPreview();
	}

	/**
	 * Removing ENGINE_CHECKORIENTATION ends the 60 ms rotation polling loop that startPreview
	 * starts.
	 */
	private void endFrameSequence() {
		sequenceActive = false;
		camera.stop();
		recognitionContext.endFrameSequence();
		handler.removeMessages(ENGINE_CHECKORIENTATION);
	}

	/**
	 * The callback is deferred to pendingRunnables, so it runs on the first frame delivered after
	 * the camera opens.
	 */
	private void beginFrameSequence(boolean matrixScan, Runnable r) {
		if (r != null) {
			pendingRunnables.add(r);
		}
		frameProcessor.reset();
		startPreview();
		if (!matrixScan)
			{sequenceActive = true;}
	}

	/**
	 * Runs on the engine thread for each frame that is still queued. Deferred start and settings
	 * callbacks run first, so new settings take effect before this frame is recognized.
	 */
	private void processFrameResult(ScanRegion result) {
		if (camera != null) {
			runPendingCallbacks();
			applyPendingSettings();
			if (sequenceActive && !frameSkipping) {

				// In toggle mode the flag flips each active frame, so the first frame goes to the
				// pipeline, the second to the engine, the third to the pipeline, and so on.
				int processMode = (processingMode);
				if (processingMode == PROCESS_MODE_TOGGLE){
					toggleFlag = !toggleFlag;
					if (toggleFlag){
						processMode = PROCESS_MODE_PIPELINE;
					} else{
						processMode = PROCESS_MODE_ENGINE;
					}
				}

				FrameSource.FrameData frameData = result.frame.getFrameData();
				frameProcessor.setRecognitionState(processMode);
				ContextStatusException ex = null;
				try {

					if (sendFramesToEngine) {
						requestLocation();
						if (processMode == PROCESS_MODE_PIPELINE) {
							if (pipeline != null) {
								pipeline.process(result, cameraRotation);
								// If the pipeline has not released the frame yet, frameSkipping
								// makes later frames be dropped until finishFrame clears it.
								frameSkipping = !result.frame.isReleased();
							}
						} else {
							frameProcessor.setFrameCallback(null);
							// When the settings require the case feature and the context does not
							// report it as licensed, this frame fails with a
							// ContextStatusException. The status code is the feature value plus
							// the unlicensed-feature base.
							if ((settings.getProperty("requires_scan_case") > 0)
									&& Native.sc_recognition_context_has_feature(
											recognitionContext.getHandle(),
											Native.SC_SDK_FEATURE_CASE_get()) != Native.SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get()) {
								final int sc = Native.SC_SDK_FEATURE_CASE_get()
										+ Native.SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_BEGIN_get();
								final String smsg = Native
										.sc_context_status_flag_get_message(sc);
								throw new ContextStatusException(sc, smsg);
							}
							recognitionContext.processFrame(frameData.description, frameData.data);
						}
					}

				} catch (ContextStatusException e) {
					ex = e;

				}

				// Only engine-mode frames go through finishFrame; a pipeline frame reports an
				// error here and reports nothing when it succeeds.
				if (processMode != PROCESS_MODE_PIPELINE) {
					finishFrame(result, frameData, ex);
				} else{
					if (ex !=null)
					{notifyError(ex);}
				}
			} else { // paused
				result.frame.release();
			}
		}
	}

	/**
	 * Completes an engine frame. It updates focus, lets text listeners pause or stop, reports
	 * results or the error, calls scan and frame handlers, then releases the frame and clears
	 * frameSkipping.
	 */
	public void finishFrame(ScanRegion result, FrameSource.FrameData frameData, ContextStatusException ex) {

		// Focus stepping is allowed only when the camera supports focus and the device does not
		// use fixed-fps mode.
		FocusConfig cfg = focusController.update(camera.isFocusSupported()
				&& !cameraSupport.usesFixedFpsMode());
		camera.setFocus(cfg);
		result.state.setZoom(Integer.valueOf(cameraRotation));
		frameProcessor.acceptNewCodes();
		if (scanEnabled && frameProcessor.getTextResult() != null) {
			boolean pause = false;
			boolean stop = false;

			// Every text listener is called. A return of 1 from any of them pauses, and 2 stops;
			// when both are asked for, the pause runs before the stop.
			for (TextRecognitionListener tlistener : textListeners
					.getListeners()) {
				int action = tlistener.didRecognizeText(frameProcessor.getTextResult());
				if (action == 1){pause = true;
					}
				if (action == 2){stop = true;
					}
			}
			if (pause)
				{handleFrameSequenceAction(ENGINE_SUBMSG_PAUSE,
						null);}

			if (stop){
				handleFrameSequenceAction(ENGINE_SUBMSG_STOP,
						null);
			}
		}
		// With code rejection on, scan listeners run before onResults or onError; with it off,
		// results are reported first.
		if (!settings.isCodeRejectionEnabled())
			{notifyError(ex);}

		dispatchScanListeners();

		if (settings.isCodeRejectionEnabled())
			{notifyError(ex);}

		// Frame handlers still run after a stop or pause, so they see the frame before it is
		// released.
		dispatchFrameResult(result.frame, result.state);
		result.frame.release();
		frameSkipping = false;
		frameProcessor.setFrameCallback(null);
	}

	/**
	 * A null exception means success, so the listener gets onResults with the session state;
	 * otherwise it gets onError.
	 */
	private void notifyError(ContextStatusException ex) {
		if (listener != null) {
			if (ex == null){
				listener.onResults(frameProcessor);
			}
			else{
				listener.onError(ex);
			}
		}
	}

	/**
	 * Marks the session as inside the handler phase while frame handlers and then finish handlers
	 * are called.
	 */
	private void dispatchFrameResult(FrameSource frame, CameraState cameraState) {
		if ((!frameEndHandlers.isEmpty()) || (!frameHandlers.isEmpty())) {
			frameProcessor.setInDidProcess(true);
			dispatchToHandlers(frame, cameraState, frameHandlers);
			dispatchToHandlers(frame, cameraState, frameEndHandlers);
			frameProcessor.setInDidProcess(false);
		}
	}

	private void dispatchToHandlers(FrameSource frame, CameraState cameraState,
			ListenerSet<FrameProcessor> frameHandlers2) {
		// A stop or pause asked for by a handler ends the loop over this set only;
		// dispatchFrameResult still calls the finish handlers.
		for (FrameProcessor h : frameHandlers2.getListeners()) {
			h.onFrame(frame, cameraState, frameProcessor);
			if (processHandlerRequests()){break;
				}
		}
	}

	/**
	 * A didScan request resets the session and stops the camera sequence; a didProcess request
	 * pauses and clears the flags. Returns true when either ran, so the caller stops calling
	 * further listeners.
	 */
	private boolean processHandlerRequests() {
		if (frameProcessor.isDidScan()) {
			frameProcessor
				.resetSession();
			handleFrameSequenceAction(
					ENGINE_SUBMSG_STOP, null);
			return true;
		} else if (frameProcessor.isDidProcess()) {
			handleFrameSequenceAction(
					ENGINE_SUBMSG_PAUSE, null);
			frameProcessor.resetFlags();
			return true;
		}
		return false;
	}

	/**
	 * Calls scan listeners only when new codes arrived and scanning is enabled, and stops after
	 * the first listener that asks to stop or pause.
	 */
	private void dispatchScanListeners() {
		if (scanEnabled && frameProcessor.hasNewCodes()) {
			frameProcessor.setInDidScan(true);
			for (com.belritra.picker.ScanListener sl : scanListeners
					.getListeners()) {
				sl.didScan(frameProcessor);
				if (processHandlerRequests()){break;
					}
			}
			frameProcessor.setInDidScan(false);
		}
	}

	/**
	 * Looks the location up at most once every 10 seconds. With the last lookup at 0 ms, a frame
	 * at 9,000 ms skips the lookup and one at 10,001 ms does it. The time is kept only when a
	 * context was still available.
	 */
	private void requestLocation() {
		if (locationMode != LocationMode.NO) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - lastLocationTime) > 10 * 1000) {
				Context context2 = contextRef.get();
				if (context2 != null) {
					updateGeoLocation(LocationProvider.lastKnownLocation(context2));
					lastLocationTime = currentTime;
				}
			}
		}
	}

	/**
	 * Drops queued frames, posts the full camera and engine setup, then a focus unlock; it must
	 * run before scanning starts.
	 */
	public void setCameraState(PickerParams params) {

		cancelPendingFrames();
		handler.sendMessage(handler.obtainMessage(ENGINE_SETUP_CAMERA, params));
		requestFrameUpdate();
	}

	/**
	 * Resets the listener, scan listeners and rotation tracking, builds a new camera controller
	 * wired to this engine's frame and camera callbacks, and applies the settings.
	 */
	private void applyCameraState(PickerParams params) {

		contextRef = params.contextRef;
		pendingCameraState = null;
		scanListeners.clearListeners();
		this.displayRotation = -1;
		listener = null;
		camera = CameraController.createController(contextRef.get(),
				params.scanSettings, params.deviceInfo);
		camera.addCallback(cameraListener);
		camera.setup(params.deviceInfo, frameListener);
		camera.setState(1);
		CameraFacing facing = params.scanSettings.getCameraFacing() == 1 ? CameraFacing.FRONT
				: CameraFacing.BACK;
		camera.setFacing(facing);
		cameraSupport = params.deviceInfo;
		fixedOrientation = params.portraitUnsupported;
		// The context, scanner and session are rebuilt only on first setup or when a non-null
		// license key differs from contextKey. A null key reuses the existing context.
		if (recognitionContext == null
				|| (params.licenseKey != null && !params.licenseKey
						.equals(contextKey))) {

			contextKey = params.licenseKey;

			if (recognitionContext != null) {
				recognitionContext.destroy();
				recognitionContext = null;
				barcodeScanner.destroy();
				barcodeScanner = null;
			}
			RecognitionContext.setFrameworkName(ScanConstants.nativeType);
			recognitionContext = RecognitionContext.create(
					params.contextRef.get(),
					params.licenseKey, params.storageDir);
			settings = PickerSettings.createDefault();
			barcodeScanner = BarcodeScanner.create(
					recognitionContext,
					settings.getScannerSettings());

			frameProcessor = new ScanSessionState(
					barcodeScanner.getSession(), new ObjectTracker(
							recognitionContext));
		}
		// The pipeline is built only once. Its start failure is printed but not rethrown, and
		// setup always resets the processing mode to engine.
		if (pipeline == null) {
			pipeline = new ScanPipeline(params.contextRef,
					params, recognitionContext,
					frameProcessor, new ScanMarker() {
					});
			try {
				pipeline.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			processingMode = PROCESS_MODE_ENGINE;
		}
		applySettings(params.scanSettings);

	}

	/**
	 * Pushes a full PickerSettings onto the camera, focus and pipeline, and marks scanner settings
	 * dirty so applyPendingSettings sends them to barcodeScanner.
	 */
	private void applyRuntimeSettings(PickerSettings newSettings) {
		this.switchCamera(newSettings.getCameraFacing());

		setOrientation(newSettings.getWorkingRange());
		this.setFocusPoint(newSettings.getHotSpot());
		this.applyZoom(newSettings.getRelativeZoom());

		setCameraDirection((newSettings.isHighDensityEnabled() ? 1 : 0));
		// Uses this.settings, which applySettings has already set to newSettings before calling
		// here.
		updateCameraMatrix(settings);
		if (newSettings.getDeviceName() != null){
			setDeviceName(newSettings.getDeviceName());
		}
		pipeline.setTextRecognitionSettings(newSettings.getTextRecognitionSettings());
		setFrameMode(newSettings.getRecognitionMode());
		applyOverrides(newSettings);

		settingsDirty = true;
		camera
				.setTargetSize(
						newSettings
								.getProperty("sensor_orientation_override_back"),
						newSettings
								.getProperty("sensor_orientation_override_front"));
		camera.setMirrored(newSettings
				.getProperty("disable_auto_focus") > 0);
		camera.setPreviewRect(computePreviewSection(newSettings));
		frameProcessor.setTrackerEnabled(newSettings.isMatrixScanEnabled());
		TorchFlickerSettings s = (TorchFlickerSettings) newSettings.getCustomParameters().get("cameraSettings");
		if (s != null)
		{setCameraSettings(s);}
		applyFocusSettings(newSettings);
	}

	/**
	 * Defaults to the whole unit square (0,0)-(1,1) unless a preview_section RectF is set.
	 */
	private RectF computePreviewSection(PickerSettings newSettings) {
		return !newSettings.getCustomParameters().containsKey("preview_section") ? new RectF(0.0f, 0.0f, 1.0f, 1.0f)
				: (RectF) newSettings.getCustomParameters().get("preview_section");
	}

	/**
	 * Reads the known override keys from the custom parameters and ignores all others. The bias
	 * stays null when exposureTargetBias is absent.
	 */
	private void applyOverrides(PickerSettings newSettings) {
		Float bias = null;
		Map<String, Object> overrideMap = newSettings.getCustomParameters();
		for (Map.Entry<String, Object> entry : overrideMap.entrySet()) {

			if (entry.getKey().equals("exposureTargetBias")) {
				bias = (Float) entry.getValue();
			} else if (entry.getKey().equals("sendFramesToEngineAndLocation")) {
				sendFramesToEngine = (Boolean) entry.getValue();
			} else if (entry.getKey().equals("location_highlighting_only")) {
				scanEnabled = !(Boolean) entry.getValue();
			} else if (entry.getKey().equals("overrideResolution")) {
				setCameraDirection((Integer) entry.getValue());
			}
		}

		camera.setZoom(bias);

	}

	/**
	 * Copies the 1D and 2D location constraints and areas, plus the search area, from the area
	 * settings into the scanner settings.
	 */
	private void applyCodeLocation(AreaSettings settings,
			BarcodeScannerSettings scannerSettings) {

		scannerSettings.setCodeLocationConstraint1d(settings.wideConstraint);
		scannerSettings.setCodeLocationConstraint2d(settings.squareConstraint);
		scannerSettings.setSearchArea(settings.fullArea);
		scannerSettings.setCodeLocationArea1d(settings.wideArea);
		scannerSettings.setCodeLocationArea2d(settings.squareArea);
	}

	/**
	 * Builds a unit-square transform from the display orientation and uses it to place the scan
	 * area. It also hands the transform to the pipeline and the hot spot to the focus controller.
	 */
	private void updateCameraMatrix(PickerSettings newSettings) {

		final Context context = contextRef.get();
		// Falls back to 90 degrees when orientation is fixed or the context has been collected.
		final int rotation = (context != null && !fixedOrientation) ? camera
				.getDisplayOrientation(context) : 90;
		Matrix mat = new Matrix();
		// Rotates around the centre of the unit square. For 90 degrees, the point (1, 0.5) maps to
		// (0.5, 0).
		mat.postRotate(-rotation, 0.5f, 0.5f);
		// The front camera image is also mirrored horizontally about x = 0.5.
		if (camera.getFacing() == CameraFacing.FRONT)
			{mat.postScale(-1, 1, 0.5f, 0.5f);}
		applyCodeLocation(
				RestrictedAreaHelper.getScanArea(context, mat,
						newSettings),
				newSettings.getScannerSettings());

		PointF newHotSpot = newSettings.getHotSpot();
		float[] newPoint = new float[] { newHotSpot.x, newHotSpot.y };
		mat.mapPoints(newPoint);

		if (pipeline != null) {
			pipeline.setTransform(mat);
		}
		if (focusController != null) {

			focusController.setFocusPoint(newHotSpot.x, newHotSpot.y);
		}
	}

	private void setDeviceName(String newVal) {
		if (newVal != null)
		{Native.sc_recognition_context_set_device_name(recognitionContext.getHandle(), newVal);}
	}

	/**
	 * Opens the camera and, unless orientation is fixed, starts rotation polling. If opening
	 * throws, it waits 500 ms and tries once more, calling onScanStop if that also fails.
	 */
	private void startPreview() {

		try {
			Context context2 = contextRef.get();
			if (context2 != null) {
				camera.open(context2);
				if (!fixedOrientation)
					{checkDisplayRotation();}
			}
		} catch (Exception e) {
			// Opening is retried only once, after the short wait.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				Context context2 = contextRef.get();
				if (context2 != null) {
					camera.open(context2);
					if (!fixedOrientation)
						{checkDisplayRotation();}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				if (listener != null)
					{listener.onScanStop();}
			}
		}
	}

	/**
	 * Builds focus options, chooses the scanner's focus mode, and replaces focusController.
	 * Callers must use the new controller afterwards.
	 */
	private void applyFocusSettings(PickerSettings newSettings) {

		FocusOptionsHandle options = new FocusOptionsHandle();
		options.setFocusAtPoint(true);
		int prop = newSettings
				.getProperty("initial_focus_required");
		// A non-negative initial_focus_required forces the choice, with 1 meaning yes; a negative
		// value defers to the device info.
		if (prop >= 0) {
			options.setRequiresInitialManualFocus(prop == 1);
		} else {
			options.setRequiresInitialManualFocus(cameraSupport
					.requiresFocusWorkaround());
		}
		int CFDisc = camera.getPreviewFps();
		BarcodeScannerSettings scannerSettings = newSettings
				.getScannerSettings();
		// AUTO is used if its bit is set in the camera's value, else MANUAL if its bit is set,
		// else FIXED.
		if ((Native.SC_CAMERA_FOCUS_MODE_AUTO_get() & CFDisc) != 0) {
			scannerSettings
					.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_AUTO_get());
		} else if ((Native.SC_CAMERA_FOCUS_MODE_MANUAL_get() & CFDisc) != 0) {
			scannerSettings
					.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_MANUAL_get());
		} else {
			scannerSettings
					.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_FIXED_get());
		}
		settingsDirty = true;
		options.setSupportedFocusModes(CFDisc);
		// The interval property is multiplied by 0.001, so 500 gives 0.5; zero or negative values
		// give 1.0.
		if (newSettings.getProperty("focus_trigger_interval") > 0) {
			options.setAutoFocusTriggerInterval(newSettings
					.getProperty("focus_trigger_interval") * 0.001f);
		} else {
			options.setAutoFocusTriggerInterval(1.0f);

		}
		camera.setTorch(newSettings.isAutoFocusOnTapEnabled());
		boolean custom = newSettings.getCustomParameters().get(
				"lensPosition") != null;

		// A fixed lensPosition always selects DefaultFocusHandler and a fixed-distance focus.
		// Otherwise focusStateMachineEnabled decides between the two controllers.
		if ((newSettings.getProperty("focusStateMachineEnabled") != 0)
				&& !custom) {
			focusController = new FocusStateMachineHandle(options);
			focusController.setFocusPoint(newSettings
					.getHotSpot().x, newSettings
					.getHotSpot().y);
		} else {
			focusController = new DefaultFocusHandler(options);
			if (custom) {
				float value;
				// lensPosition may be stored as a Float or an Integer; the cast is tried as Float
				// first.
				try {
					value = (Float) newSettings.getCustomParameters()
							.get("lensPosition");
				} catch (ClassCastException e) {
					value = (Integer) newSettings.getCustomParameters()
							.get("lensPosition");
				}
				camera.setFocus(FocusConfig.createFixedDistance(value,
						true));
			}
		}

		// Re-applies the stored working range so the new controller gets the same focus range.
		setOrientation(orientation);
	}

	/**
	 * Only an actual mode change resets the session and notifies property listeners with key 2.
	 */
	private void setFrameMode(int newVal) {
		if (processingMode != newVal) {
			processingMode = newVal;
			frameProcessor.resetSession();
			notifyPropertyChange(2, processingMode);
		}
	}

	/**
	 * Stores the settings, applies them to the camera, updates orientation when a context exists,
	 * tells the listener, and finally flushes scanner settings.
	 */
	private void applySettings(PickerSettings newSettings) {
		this.settings = newSettings;
		applyRuntimeSettings(newSettings);
		Context context = contextRef.get();
		if (context != null) {
			updateOrientation(context);
		}
		if (listener != null){
			listener.onContextChanged(newSettings);
		}
		applyPendingSettings();
	}

	/**
	 * Scanner settings and their callbacks run together, and only once per change, because the
	 * flag is cleared before the push.
	 */
	private void applyPendingSettings() {
		if (settingsDirty) {
			settingsDirty = false;
			barcodeScanner.applySettings(
					settings.getScannerSettings());
			for (Runnable r : settingsRunnables) {
				if (r != null){
					r.run();
				}
			}
			settingsRunnables.clear();
		}
	}

	/**
	 * Polls the display rotation. A change updates orientation and calls onScanStart, and every
	 * check re-posts itself 60 ms later while the context exists.
	 */
	private void checkDisplayRotation() {

		Context context = contextRef.get();
		if (context != null) {
			int nrot = DisplayUtils.getDisplayRotation(context);

			// With displayRotation at -1 the first check always counts as a change.
			if (nrot != displayRotation) {
				updateOrientation(context);
				displayRotation = nrot;
				if (listener != null)
					{listener.onScanStart();}
			}
			// The loop stops when endFrameSequence removes this message or the context is gone.
			handler.sendEmptyMessageDelayed(ENGINE_CHECKORIENTATION, 60);
		}

	}

	private void startNewSequence() {
		recognitionContext.startNewFrameSequence();
	}

	private void focusAt(PointF point) {
		if (focusController != null) {
			focusController.manualFocusAtXy(point.x, point.y);
		}
	}

	public void setFocusPoint(PointF point){
		if (!point.equals(settings.getHotSpot()))
			{settings.setHotSpot(point.x,point.y);
			updateCameraMatrix(settings);}
	}

	/**
	 * Stores the working range. With a focus controller, 2 selects the far range and 1 the near
	 * range; other values leave the range unchanged.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (focusController != null) {
			if (orientation == 2) {
				focusController.setFocusRange(
						FocusOptionsHandle.RANGE_FAR,
						FocusOptionsHandle.RANGE_FULL);
			}
			if (orientation == 1) {
				focusController.setFocusRange(
						FocusOptionsHandle.RANGE_NEAR,
						FocusOptionsHandle.RANGE_FULL);
			}
		}
	}

	private void setCameraDirection(int value) {
		Context context = contextRef.get();
		if (context != null) {
			camera.setResolutionMode(value);
			cancelPendingFrames();
			camera.unlockFocus();
		}
	}

	private void applyPreview(CameraPreview2 preview) {

		pendingCameraState = preview;

		if (pendingCameraState != null) {
			if (!camera.attachPreview(pendingCameraState)) {
				endFrameSequence();
				if (listener != null) {
					listener.onScanStop();
				}
			}
		} else {
			endFrameSequence();
		}
	}

	/**
	 * Maps a rotation in degrees to a scanner code direction. A blurry mode gives only the axis: 0
	 * or 180 is horizontal and 90 or 270 is vertical.
	 */
	private int computeCodeDirection(int rotation, boolean blurry) {
		// Negative values or values that are not multiples of 90 throw IllegalArgumentException;
		// 360 and above pass the check but fall through to NONE.
		if (rotation % 90 != 0 || rotation < 0) {
			throw new IllegalArgumentException(
					"rotation must be a multiple of 90 and larger or equal to zero");
		}

		// Otherwise the direction also depends on facing. For example, 270 on the back camera
		// gives TOP_TO_BOTTOM and on the front camera gives BOTTOM_TO_TOP.
		if (blurry) {

			if (rotation == 0 || rotation == 180)
				{return BarcodeScanner.CODE_DIRECTION_HORIZONTAL;}
			return BarcodeScanner.CODE_DIRECTION_VERTICAL;
		}
		boolean front = camera.getFacing() == CameraFacing.FRONT;
		switch (rotation) {
		case 0:
			return BarcodeScanner.CODE_DIRECTION_LEFT_TO_RIGHT;
		case 90:
			return front ? BarcodeScanner.CODE_DIRECTION_TOP_TO_BOTTOM
					: BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP;
		case 180:
			return BarcodeScanner.CODE_DIRECTION_RIGHT_TO_LEFT;
		case 270:
			return front ? BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP
					: BarcodeScanner.CODE_DIRECTION_TOP_TO_BOTTOM;
		}
		return BarcodeScanner.CODE_DIRECTION_NONE;
	}

	/**
	 * Maps display orientation in degrees to a device orientation. 90 and 270 swap portrait and
	 * upside down for the front camera; unlisted values give UNKNOWN.
	 */
	private int computeDeviceOrientation(int rotation) {
		boolean front = camera.getFacing() == CameraFacing.FRONT;
		switch (rotation) {
		case 0:
			return Native.SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get();
		case 90:
			return front ? Native
					.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get() : Native
					.SC_DEVICE_ORIENTATION_PORTRAIT_get();
		case 180:
			return Native.SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get();
		case 270:
			return front ? Native.SC_DEVICE_ORIENTATION_PORTRAIT_get()
					: Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();
		}
		return Native.SC_DEVICE_ORIENTATION_UNKNOWN_get();
	}

	private void reportDeviceOrientation(int orientation) {
		Native.sc_recognition_context_report_device_orientation(
				recognitionContext.getHandle(), orientation);
	}

	private void setCodeDirectionHint2(int direction) {
		settings.getScannerSettings().setCodeDirectionHint(direction);
		settingsDirty = true;
	}

	/**
	 * Sets the code direction hint, the device orientation and the camera rotation from the
	 * current display. Fixed orientation always uses bottom-to-top and portrait.
	 */
	private void updateOrientation(Context context) {

		if (fixedOrientation) {
			setCodeDirectionHint2(BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP);
			reportDeviceOrientation(Native.SC_DEVICE_ORIENTATION_PORTRAIT_get());
			updateCameraMatrix(settings);
		} else {

			camera.release(
					context);

			boolean isBlurry = settings.getProperty("reverseBlurryEnabled") > 0;

			if (camera.isPreviewRunning()) {
				final int displayOrientation = camera.getDisplayOrientation(context);
				int rotation = displayOrientation;

				// When isSensorRotated holds, the hint is computed for a rotation 90 degrees
				// further and as axis only. Display 90 becomes 180, which gives HORIZONTAL.
				if (isSensorRotated()) {
					rotation = (rotation + 90) % 360;
					isBlurry = true;
				}

				setCodeDirectionHint2(computeCodeDirection(rotation,
						isBlurry));
				// Device orientation and cameraRotation use the unadjusted display orientation,
				// not the shifted rotation.
				final int or = computeDeviceOrientation(displayOrientation);
				reportDeviceOrientation(or);
				cameraRotation = displayOrientation;
				frameProcessor.setJpegQuality(displayOrientation);
			}
			updateCameraMatrix(settings);
		}
	}

	/**
	 * True only when area settings exist and the set chosen for the current display orientation
	 * has primaryDirection 1. In portrait it reads the landscape settings, and in landscape the
	 * portrait ones.
	 */
	private boolean isSensorRotated() {
		boolean result = false;
		if (settings.getLandscapeAreaSettings() != null
				|| settings.getPortraitAreaSettings() != null) {
			AreaSettings as;
			if (DisplayUtils.isPortrait(contextRef.get())) {
				as = settings.getLandscapeAreaSettings();
			} else {
				as = settings.getPortraitAreaSettings();
			}
			if (as != null && as.primaryDirection == 1){
				result = true;
			}
		}
		return result;
	}

	/**
	 * A value of 1 selects the front camera and any other value the back. Nothing happens when the
	 * facing is unchanged, so property key 1 is sent only on a real switch.
	 */
	private void switchCamera(int value) {
		CameraFacing newFacing = CameraFacing.BACK;
		if (value == 1) {
			newFacing = CameraFacing.FRONT;
		}

		if (newFacing != camera.getFacing()) {
			this.camera.setFacing(newFacing);
			Context context = contextRef.get();
			if (context != null) {
				camera.start(context);
			}
			notifyPropertyChange(1, value);
		}
	}

	/**
	 * Property keys: 0 torch state, 1 camera facing, 2 processing mode, 3 zoom times 1000.
	 */
	private void notifyPropertyChange(int key, int value) {
		for (PropertyChangeListener pcl : propertyListeners.getListeners()) {
			pcl.onPropertyChange(key, value);
		}

	}

	/**
	 * Does nothing until a camera exists.
	 */
	private void applyZoom(float bias) {
		if (camera != null) {
			camera.setZoomLevel(bias);
			// Listeners get an int, so a zoom of 0.25 is sent as 250.
			notifyPropertyChange(3, Math.round(bias * 1000));
		}

	}

	private void setFocusMode(int min) {
		camera.setDisplayOrientation(min);
	}

	/**
	 * State 2 means on and 1 means off. The camera is restarted only when the preview is running
	 * and the zoom check holds, with queued frames dropped first.
	 */
	private void applyTorch(boolean value) {
		camera.setState(value ? 2 : 1);
		if (camera.isPreviewRunning()) {

			if (camera.isZoomSupported()) {
				cancelPendingFrames();
				Context context = contextRef.get();
				if (context != null) {
					camera.start(context);
				}
			}
			notifyPropertyChange(0, value ? 2 : 1);
			if (camera.isZoomSupported()) {
				camera.unlockFocus();
			}
		}
	}
	private void setCameraSettings(TorchFlickerSettings set){
		camera.setCameraParameters(set);
	}

	/**
	 * Only IF_AVAILABLE with a known location updates the context; latitude and longitude are
	 * narrowed to float.
	 */
	private void updateGeoLocation(Location lastKnownLocation) {
		if (locationMode == LocationMode.IF_AVAILABLE) {
			if (lastKnownLocation != null) {
				recognitionContext.setGeographicalLocation(
						(float) lastKnownLocation.getLatitude(),
						(float) lastKnownLocation.getLongitude());
			}
		}
	}

	/**
	 * Runs every ENGINE_* message on the engine thread, so all engine state changes happen in
	 * queue order on one thread.
	 */
	private final class EngineHandler extends Handler {
		public EngineHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Each case casts msg.obj to the type its posting method put there.
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case ENGINE_SETFOCUSMODE: {
				setFocusMode((Integer) msg.obj);
			}
				break;

			case ENGINE_PROCESSFRAME: {
				// A frame already dropped and released by cancelPendingFrames is not processed.
				boolean queued;
				synchronized (queuedFrames) {
					queued = queuedFrames.remove(msg.obj);
				}
				if (queued) {
					processFrameResult((ScanRegion) msg.obj);
				}
			}
				break;
			case ENGINE_SETFRAMESEQUENCE: {
				handleFrameSequenceAction(
						msg.arg1, (Runnable) msg.obj);
			}
				break;

			case ENGINE_SETUP_CAMERA: {
				applyCameraState((PickerParams) msg.obj);
			}
				break;
			case ENGINE_STARTPREVIEW: {
				applyPreview((CameraPreview2) msg.obj);
			}
				break;
			case ENGINE_SETTORCHENABLED: {
				applyTorch((Boolean) msg.obj);
			}
				break;

			case ENGINE_APPLYZOOM: {
				applyZoom((Float) msg.obj);
			}
				break;
			case ENGINE_ADDSETTINGSCALLBACK: {

				settingsRunnables.add((Runnable)msg.obj);
			}
				break;
			case ENGINE_APPLYSETTINGS: {
				applySettings((PickerSettings)msg.obj);

			}
				break;
			case ENGINE_SWITCHCAMERA: {
				switchCamera((Integer) msg.obj);
			}
				break;
			case ENGINE_PAUSEFOCUS: {
				camera.unlockFocus();
			}
				break;
			case ENGINE_FOCUSAT: {
				focusAt((PointF) msg.obj);
			}
				break;
			case ENGINE_SETLISTENER: {
				assignListener((ScanEventListener) msg.obj);
			}
				break;
			case ENGINE_CHECKORIENTATION: {
				checkDisplayRotation();
			}
				break;
			case ENGINE_ADDSCANLISTENER: {
				scanListeners.addListener((com.belritra.picker.ScanListener) msg.obj);
			}
				break;
			case ENGINE_REMOVESCANLISTENER: {
				scanListeners
						.removeListener((com.belritra.picker.ScanListener) msg.obj);
			}
				break;
			case ENGINE_SETCONTEXT: {
				updateOrientation((Context) msg.obj);
			}
				break;
			case ENGINE_SETCAMERACALLBACK: {
				camera
						.addCallback((com.belritra.base.camera.CameraListener) msg.obj);
				break;
			}
			case ENGINE_STARTSEQUENCE: {
				startNewSequence();
				break;
			}
			case ENGINE_ADDFRAMEHANDLER: {
				frameHandlers.addListener((FrameProcessor) msg.obj);
				break;
			}
			case ENGINE_REMOVEFRAMEHANDLER: {
				frameHandlers.removeListener((FrameProcessor) msg.obj);
				break;
			}
			case ENGINE_ADDFINISHHANDLER: {
				frameEndHandlers.addListener((FrameProcessor) msg.obj);
				break;
			}
			case ENGINE_REMOVEFINISHHANDLER: {
				frameEndHandlers.removeListener((FrameProcessor) msg.obj);
				break;
			}
			case ENGINE_FINISHFRAME: {

				finishFrame((ScanRegion) msg.obj, null, null);
				break;
			}
			case ENGINE_SETFRAMEMODE: {
				setFrameMode(msg.arg1);
				break;
			}
			case ENGINE_ADDPROPERTYLISTENER: {
				propertyListeners.addListener((PropertyChangeListener) msg.obj);
				break;
			}
			case ENGINE_REMOVEPROPERTYLISTENER: {
				propertyListeners.removeListener((PropertyChangeListener) msg.obj);
				break;
			}
			case ENGINE_ADDTEXTLISTENER: {

				textListeners.addListener((TextRecognitionListener) msg.obj);
				break;
			}
			case ENGINE_REMOVETEXTLISTENER: {
				textListeners.removeListener((TextRecognitionListener) msg.obj);
				break;
			}
			case ENGINE_RUNCALLBACKS: {
				runPendingCallbacks();
				break;
			}
			case ENGINE_STOPSCAN: {

				// Retry later while a frame is still held by the pipeline
				if (frameSkipping) {
					// The same barrier is re-posted every 50 ms, so runSynchronously's caller
					// stays blocked until the pipeline releases its frame.
					handler.sendMessageDelayed(
							handler.obtainMessage(
									ENGINE_STOPSCAN,
									msg.obj), 50);

				} else {
					// The stop is carried out before the barrier is reached, so the waiting caller
					// resumes only after the camera sequence has ended.
					handleFrameSequenceAction(ENGINE_SUBMSG_STOP,
							null);
					try {
						((CyclicBarrier) msg.obj).await();
					} catch (Exception e) {
					}

				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Receives camera frames and either releases them at once or queues them for the engine
	 * thread.
	 */
	private final class FrameListener implements FrameCallback {
		@Override
		public void onFrame(FrameSource frame, CameraState cameraState) {
			// While inactive, frames go straight back to the camera, but deferred start callbacks
			// still get a chance to run.
			if (!sequenceActive) {
				frame.release();
				handler.sendMessage(handler.obtainMessage(ENGINE_RUNCALLBACKS));
			}
			else {
				ScanRegion result = new ScanRegion();
				result.frame = frame;
				result.state = new CameraState(cameraState);
				// Adding and posting under one lock keeps queuedFrames and the message queue in
				// step with cancelPendingFrames.
				synchronized (queuedFrames) {
					queuedFrames.add(result);
					handler.sendMessage(handler.obtainMessage(
							ENGINE_PROCESSFRAME, result));
				}

			}
		}
	}

	/**
	 * Reacts to camera changes by resizing the session, updating orientation, reporting facing to
	 * the context and rebuilding focus control.
	 */
	private final class CameraStateListener implements
			com.belritra.base.camera.CameraListener {
		@Override
		public void onCameraChanged(CameraController camera, CameraFacing facing,
				int width, int height) {
			frameProcessor.setSize(width, height);
			final Context context = contextRef.get();
			if (context != null) {
				updateOrientation(context);
			}
			if (facing == CameraFacing.FRONT) {
				Native.sc_recognition_context_report_camera_facing_direction(
						recognitionContext.getHandle(),
						Native.SC_CAMERA_FACING_DIRECTION_FRONT_get());
			}
			else {
				Native.sc_recognition_context_report_camera_facing_direction(
						recognitionContext.getHandle(),
						Native.SC_CAMERA_FACING_DIRECTION_BACK_get());
			}

			// The new focus controller immediately gets one update, under the same support and
			// fixed-fps check as finishFrame.
			applyFocusSettings(settings);
			FocusConfig cfg = focusController
					.update(ScanEngine.this.camera.isFocusSupported()
							&& !cameraSupport.usesFixedFpsMode());

			ScanEngine.this.camera.setFocus(cfg);
		}

		@Override
		public void onCameraOpened(CameraController camera) {
		}

		/**
		 * Camera errors reach the listener only as onScanStop.
		 */
		@Override
		public void onError(String message) {
			if (listener != null) {
				listener.onScanStop();
			}
		}
	}

	/**
	 * Wraps the current recognition context with the given format in a new handle on each call.
	 */
	public ParserHandle createSessionHandle(int format) {
		ParserHandle result = new ParserHandle(recognitionContext, format);
		return result;

	}
}
