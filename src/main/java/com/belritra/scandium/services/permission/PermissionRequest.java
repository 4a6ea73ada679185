/*
 * Checks one Android permission through a PermissionProvider and, if allowed, requests it,
 * reporting the outcome to an ActionCallback. If the permission is already held, onGranted runs at
 * once; if not, and requesting is disallowed, no callback runs at all. requestPermissionOnHandler
 * wraps the callback so that its result is posted to a Handler's thread. A SecurityException
 * thrown by the callback after the provider's answer is swallowed.
 */
package com.belritra.scandium.services.permission;

import android.os.Handler;

import com.belritra.scandium.logging.Logger;

public class PermissionRequest {

	private final PermissionProvider checker;
	private final String permission;
	private final int requestCode;
	private final int flags;

	public interface ActionCallback {
		void onGranted();
		void onDenied();

	}

	public PermissionRequest(PermissionProvider checker, String permission, int requestCode, int flags) {
		this.checker = checker;
		this.permission = permission;
		this.requestCode = requestCode;
		this.flags = flags;
	}

	public interface PermissionProvider {

		boolean hasPermission(String permission);

		void requestPermission(String permission, int requestCode, int flags, GrantCallback callback);

	}

	public interface GrantCallback {

		void onGranted();

		void onDenied();

	}


	public void requestPermission(final ActionCallback callback, boolean shouldRequestPermissions) {
		// The already-granted path calls the callback directly, outside the SecurityException
		// catch used for the provider's answers.
		if (checker.hasPermission(permission)) {
			callback.onGranted();
		} else if(shouldRequestPermissions) {
			Logger.info("PermissionHandler", "Requesting permission " + permission + " from user");
			// The provider receives the request code and flags unchanged and answers through the
			// GrantCallback.
			checker.requestPermission(permission, requestCode, flags, new GrantCallback() {

				@Override
				public void onGranted() {
					Logger.info("PermissionHandler", "Received permission for " + permission);
					try {
						callback.onGranted();
					} catch (SecurityException ignored) {
					}

				}

				@Override
				public void onDenied() {
					Logger.error("PermissionHandler",
							"Did not receive permission for " + permission);
					try {
						callback.onDenied();
					} catch (SecurityException ignored) {
					}
				}

			});
		}
	}

	public void requestPermissionOnHandler(final ActionCallback callback, final Handler handler, boolean shouldRequestPermissions) {
		requestPermission(new ActionCallback() {

			@Override
			public void onGranted() {
				// Both outcomes are posted, even an immediate grant, so the caller's callback
				// always runs on the handler's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							callback.onGranted();
						} catch (SecurityException ignored) {
						}
					}
				});
			}

			@Override
			public void onDenied() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							callback.onDenied();
						} catch (SecurityException ignored) {
						}
					}
				});
			}

		}, shouldRequestPermissions);
	}

}
