/*
 * Runs all Android camera work on one looper thread: callers post numbered messages, and
 * handleMessage turns each into a preview, capture, focus, texture or orientation step on the
 * single Camera instance it owns. Using the camera depends on the captureLoop lock. A grant
 * restarts a preview that should be running, and a revocation releases the camera. Results leave
 * through the CameraListenerThread, so listeners and picture callbacks never run on this thread.
 * The state field records whether a preview is wanted, and onGranted uses it to decide whether to
 * restart the preview.
 */
package com.belritra.scandium.services.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.services.CameraLockManager.CameraLock;
import com.belritra.scandium.services.camera.settings.CameraSettings;
import com.belritra.scandium.services.camera.settings.CameraSettings.CameraFacing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;

public class ThreadSafeCameraHandler extends Handler {
	private final Context context;
	private final CameraSettings settings;
	private final CameraListenerThread listener;
	private Camera camera = null;
	/**
	 * Index of the opened camera, -1 until openCamera finds one; orientation and mirroring are
	 * computed from it.
	 */
	private int cameraId = -1;
	/**
	 * Texture received while no camera was open; startPreview attaches it and clears it once
	 * attaching succeeds.
	 */
	private TextureView pendingTexture = null;
	private Camera.Size previewSize = null;
	/**
	 * RUNNING is set as soon as a start is asked for, even before the lock is granted; STOPPED and
	 * CLOSED keep onGranted from restarting the preview.
	 */
	private CameraState state = CameraState.CLOSED;


	/**
	 * Gates all camera use: the preview only starts while this lock is granted, and releaseCamera
	 * gives it back.
	 */
	private final CameraLock captureLoop = new CameraLock(100, "Capture") {
		@Override
		protected void onGranted() {
			// Restarts the preview on this handler's thread if it is still meant to be running.
			ThreadSafeCameraHandler.this.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					if (state == CameraState.RUNNING) {
						// Message 0 runs startPreview, which acquires the lock again and opens the
						// camera if none is open.
						sendMessageAtFrontOfQueue(obtainMessage(0));
					}
				}
			});
		}

		@Override
		protected void onRevoked() {
			// Releases the camera on this handler's thread and blocks until that is done.
			final CountDownLatch latch = new CountDownLatch(1);
			ThreadSafeCameraHandler.this.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					if (camera != null) {
						try {
							camera.setPreviewDisplay(null);
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.release();
						camera = null;
					}

					latch.countDown();
				}
			});
			try {
				// Blocks the revoking thread until the posted release has run, so it must not be
				// called from this handler's own thread, where the runnable could never run.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	public ThreadSafeCameraHandler(Context context, Looper captureLooper, CameraSettings settings, CameraListenerThread listener) {
		super(captureLooper);

		// The application context is kept so the handler does not hold on to a short-lived
		// context.
		this.context = context.getApplicationContext();
		this.settings = settings;
		this.listener = listener;
	}

	/**
	 * @return Returns the Camera Preview Size
	 */
	public Camera.Size getPreviewSize() {
			return this.previewSize;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes: 0 start preview; 1 stop preview, then wait at the CyclicBarrier in obj; 2 stop
		// and release the camera and lock; 3 set the texture in obj; 4 capture with the rotation
		// in arg1 and the callback in obj; 5 autofocus using a Bundle with x, y and callback; 6
		// refresh orientation. Other codes are ignored.
		switch (msg.what) {
			case 0:
				startPreview();
				break;

			case 1:
				stopPreview();

				try {
					((CyclicBarrier)msg.obj).await();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				stopPreview();
				releaseCamera();
				break;

			case 3:
				if (msg.obj instanceof TextureView) {
					setPreviewTexture((TextureView) msg.obj);
				}
				break;

			case 4:
				if (msg.obj instanceof ThreadSafeCamera.PictureCallback) {
					takePicture(msg.arg1, (ThreadSafeCamera.PictureCallback)msg.obj);
				}
				break;

			case 5:
				if (msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle)msg.obj;
					if (bundle.containsKey("x") && bundle.containsKey("y") && bundle.containsKey("callback")) {
						// A payload with a missing key or the wrong type is dropped without any
						// callback.
						autoFocusAt(bundle.getFloat("x"), bundle.getFloat("y"), (ThreadSafeCamera.FocusCallback)bundle.getSerializable("callback"));
					}
				}
				break;

			case 6:
				updateDisplayOrientation();
				break;
		}
	}

	private void startPreview() {
		state = CameraState.RUNNING;
		// If the lock is not granted yet, nothing more happens now; onGranted later re-sends
		// message 0 while state is still RUNNING.
		captureLoop.acquire();
		if (captureLoop.isGranted()) {
			if (camera == null) {
				configureCamera();
			}

			if (camera != null) {
				if (pendingTexture != null) {
					// update display orientation
					updateDisplayOrientation();

					// On failure the texture stays pending, so the next start tries again.
					if (setPreviewTexture(pendingTexture)) {
						pendingTexture = null;
					}
				}

				try {
					camera.startPreview();

					// Recorded only after a successful start, so getPreviewSize returns null until
					// then.
					previewSize = camera.getParameters().getPreviewSize();

					listener.notifyPreviewStarted();
				} catch (Exception e) {
					e.printStackTrace();
					listener.notifyError(new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_START_FAILED));
				}
			} else {
				listener.notifyError(new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_OPEN_FAILED));
			}
		}
	}

	private void configureCamera() {
		// Open failures are swallowed here; startPreview then sees camera still null and reports
		// CAMERA_OPEN_FAILED.
		if (camera == null && settings != null) {
			try {
				camera = openCamera(settings);
			} catch (Exception e) {
				return;
			}

			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();

				// capture in JPEG format
				parameters.setPictureFormat(ImageFormat.JPEG);
				// JPEG quality from the settings, 100 if none is given
				parameters.setJpegQuality(settings.getQuality() == null ? 100 : settings.getQuality());

				camera.setParameters(parameters);
			}
		}
	}

	private Camera openCamera(CameraSettings settings) {
		Camera camera = null;

		Integer cameraId = findCameraId(settings.getFacing());
		if (cameraId == null) {
			// Falls back to the opposite facing, so a device with only a back camera still opens
			// it when FRONT is requested.
			cameraId = findCameraId(settings.getFacing() == CameraFacing.FRONT ? CameraFacing.BACK : CameraFacing.FRONT);
		}
		if (cameraId != null) {
			this.cameraId = cameraId;
			camera = Camera.open(cameraId);
		}

		return camera;
	}

	/**
	 * Returns the index of the first camera with the wanted facing, or null; any value other than
	 * FRONT, null included, searches for a back camera.
	 */
	private Integer findCameraId(CameraFacing facing) {
		int internalFacing = facing == CameraFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == internalFacing) {
				return i;
			}
		}

		return null;
	}

	/**
	 * True only when FRONT is requested and a front camera exists, which is the camera openCamera
	 * opens first.
	 */
	private boolean isMirrored(CameraSettings settings) {
		return settings.getFacing() == CameraSettings.CameraFacing.FRONT
				&& findCameraId(settings.getFacing()) != null;
	}

	private void stopPreview() {
		state = CameraState.STOPPED;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void releaseCamera() {
		state = CameraState.CLOSED;
		if (camera != null) {
			camera.release();
			camera = null;
		}
		// Gives up the lock after the camera is freed; state CLOSED keeps a later grant from
		// reopening it.
		captureLoop.release();
	}

	private boolean setPreviewTexture(TextureView texture) {
		if (camera != null) {
			if (texture != null) {
				try {
					camera.setPreviewTexture(texture.getSurfaceTexture());
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// With no camera yet, the texture is stored and false is returned, leaving
			// startPreview to attach it.
			pendingTexture = texture;
		}

		return false;
	}

	private void takePicture(final int rotation, final ThreadSafeCamera.PictureCallback callback) {
		if (camera != null) {
			try {
				final int displayOrientation = CameraOrientation.computeDisplayOrientation(context, cameraId, isMirrored(settings));

				// update capture size
				Camera.Parameters parameters = camera.getParameters();

				// Rotation 0 or 180 counts as portrait; 90 gives 90 % 180 = 90, so it is
				// landscape.
				boolean captureIsPortrait = (rotation % 180) == 0 ? true : false;
				Camera.Size size = CameraSizes.pickSize(parameters.getSupportedPictureSizes(), settings.getMaxResolution(), captureIsPortrait);
				parameters.setPictureSize(size.width, size.height);
				camera.setParameters(parameters);

				Logger.infoFormat("ThreadSafeCameraHandler", "Using picture size w=%d, h=%d", size.width, size.height);

				// take capture
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// A null callback drops the picture.
						if (callback != null) {
							try {
								// If building the photo fails, CAMERA_SAVE_FAILED goes to the same
								// callback through the listener thread.
								CapturedPhoto photo = new CapturedPhoto(context, data, rotation, displayOrientation);
								listener.deliverPicture(callback, photo);
							} catch (RuntimeException e) {
								e.printStackTrace();
								listener.deliverError(callback, new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_SAVE_FAILED));
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while choosing the size or starting the capture is also reported as
				// CAMERA_SAVE_FAILED.
				listener.deliverError(callback, new ErrorInfo(ErrorInfo.ErrorCode.CAMERA_SAVE_FAILED));
			}
		}
	}

	private void autoFocusAt(float x, float y, final ThreadSafeCamera.FocusCallback callback) {
		if (camera != null) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException _e) {
				/* failures to cancel a running focus are ignored */
			}

			try {
				Camera.Parameters params = camera.getParameters();

				if (params.getMaxNumFocusAreas() > 0) {
					// Maps the point from 0..1 to the -1000..1000 focus space, with an area 100 units wide around it
					int left = (int) Math.max(-1000, (x * 2000) - 1050);
					int top = (int) Math.max(-1000, (y * 2000) - 1050);
					int right = (int) Math.min(1000, (x * 2000) - 950);
					int bottom = (int) Math.min(1000, (y * 2000) - 950);

					// Example with x = 0.5 and y = 0.25: left -50, right 50, top -550, bottom
					// -450. At x = 0, left is clamped to -1000 and right is -950.
					Rect focusRect = new Rect(left, top, right, bottom);

					List<Camera.Area> areaList = new ArrayList<Camera.Area>();
					areaList.add(new Camera.Area(focusRect, 1000));
					params.setFocusAreas(areaList);
				}

				// Parameters are written back even when no focus area was set; if the camera
				// rejects them, autofocus still runs.
				camera.setParameters(params);
			} catch (RuntimeException e) {
				// continue if setting parameters failed
			}

			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (callback != null) {
							if (success) {
								callback.onFocus(true);
							} else {
								callback.onFocus(false);
							}
						}
					}
				});
			} catch (RuntimeException _e) {
				Logger.warnWithThrowable("ThreadSafeCameraHandler", "Autofocus failed", _e);
				// A throwing autoFocus call is reported as a failed focus right away.
				callback.onFocus(false);
			}
		}
	}

	private void updateDisplayOrientation() {
		if (camera != null) {
			try {
				int displayOrientation = CameraOrientation.computeDisplayOrientation(context, cameraId, isMirrored(settings));
				camera.setDisplayOrientation(displayOrientation);
			} catch (RuntimeException e) {
				Logger.warn("ThreadSafeCameraHandler", "Failed to set display orientation");
			}
		}
	}

	private enum CameraState {
		RUNNING, STOPPED, CLOSED
	}
}
