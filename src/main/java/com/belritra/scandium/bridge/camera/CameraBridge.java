/*
 * Exposes a CameraService to web code. capture parses camera settings from JSON and passes the
 * service a listener. That listener sends the captured URI under the success id, or an ErrorInfo
 * under the error id, through the host. close closes the service's dialog. The service is resumed
 * and paused with the lifecycle and stopped on destroy; reset also closes the dialog.
 */
package com.belritra.scandium.bridge.camera;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.services.camera.CameraService;
import com.belritra.scandium.services.camera.settings.CameraSettings;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public class CameraBridge extends BaseBridge implements Lifecycle {

    public final static String API_NAME_V2 = "Native_Camera";

    private final CameraService service;

    public CameraBridge(Context ctx, BridgeHost host, PermissionRequest.PermissionProvider permissionProvider) {
        super(host);

        this.service = createService(ctx, permissionProvider);
    }

    /**
     * Overridable factory called from the constructor; an override runs before the subclass's own
     * fields are initialized.
     */
    protected CameraService createService(Context ctx, PermissionRequest.PermissionProvider permissionProvider) {
        return new CameraService(ctx, permissionProvider);
    }

    @JavascriptInterface
    public void capture(String settings, final String successId, final String errorId) {

        CameraSettings cameraSettings = this.fromJson2(settings, CameraSettings.class);

        this.service.capture(cameraSettings, new CameraService.CaptureListener() {

            @Override
            public void onCaptured(String uri) {
                CameraBridge.this.sendCallback(new JsonArgument(successId, uri));
            }

            @Override
            public void onError(ErrorInfo error) {
                CameraBridge.this.sendCallback(new JsonArgument(errorId, error));
            }
        });
    }

    @JavascriptInterface
    public void close() {
        this.service.closeDialog();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Resume and pause are forwarded to the service; start and stop do nothing here.
        this.service.resume();
    }

    @Override
    public void onPause() {
        this.service.pause();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        this.service.stop();
    }

    /**
     * Runs BaseBridge's empty reset first, then calls close, which closes the service dialog.
     */
    @Override
    public void reset() {
        super.reset();

        this.close();
    }
}
