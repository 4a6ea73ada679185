/*
 * Runs a dedicated handler thread that delivers camera events away from the camera thread. Every
 * event is posted as a runnable to one Handler on this thread's looper, so events run in posting
 * order. Error and preview-started notices go to every registered listener, while picture results
 * go only to the callback passed in.
 */
package com.belritra.scandium.services.camera;

import android.os.Handler;
import android.os.HandlerThread;

import com.belritra.error.ErrorInfo;

import java.util.HashSet;
import java.util.Set;

public class CameraListenerThread extends HandlerThread {
	/**
	 * A set, so registering the same listener twice adds it once; nothing here removes a listener.
	 */
	private final Set<ThreadSafeCamera.CameraListener> listeners = new HashSet<ThreadSafeCamera.CameraListener>();
	private final Handler handler;

	public CameraListenerThread() {
		super("ThreadSafeCameraListenerThread");
		// The thread is started before getLooper() so its looper exists when the Handler is built.
		start();

		handler = new Handler(getLooper());
	}

	public synchronized void addListener(ThreadSafeCamera.CameraListener listener) {
		listeners.add(listener);
	}

	/**
	 * Notifications iterate a copy, taken under the lock that addListener holds.
	 */
	private synchronized Set<ThreadSafeCamera.CameraListener> snapshot() {
		return new HashSet<ThreadSafeCamera.CameraListener>(listeners);
	}

	public synchronized void notifyError(final ErrorInfo error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ThreadSafeCamera.CameraListener listener : snapshot()) {
					listener.onError(error);
				}
			}
		});
	}

	public synchronized void notifyPreviewStarted() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ThreadSafeCamera.CameraListener listener : snapshot()) {
					listener.onReady();
				}
			}
		});
	}

	public void deliverPicture(final ThreadSafeCamera.PictureCallback callback, final CapturedPhoto photo) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onPhoto(photo);
			}
		});
	}

	public void deliverError(final ThreadSafeCamera.PictureCallback callback, final ErrorInfo error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(error);
			}
		});
	}
}
