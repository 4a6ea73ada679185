/*
 * Exposes an AnnotationController to web code. capture opens the controller from a file path.
 * continueCapture reopens it from the image data and history of an earlier result. close dismisses
 * its dialog. Each call carries a success id and an error id, and its listener answers through the
 * host with a JsonArgument under one of them. Of the lifecycle hooks, only onDestroy does work: it
 * clears the controller's cache.
 */
package com.belritra.scandium.bridge.annotation;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.services.annotation.AnnotationController;
import com.belritra.scandium.services.annotation.AnnotationResult;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public class AnnotationBridge extends BaseBridge implements Lifecycle {

    public final static String API_NAME_V2 = "Native_Annotation";

    private final AnnotationController service;

    public AnnotationBridge(Context ctx, BridgeHost host) {
        super(host);

        this.service = createService(ctx);
    }

    /**
     * Overridable factory called from the constructor, so a subclass can supply another
     * controller; it runs before the subclass's own fields are initialized.
     */
    protected AnnotationController createService(Context ctx) {
        return new AnnotationController(ctx);
    }

    @JavascriptInterface
    public void capture(final String path, final String successId, final String errorId, String options) {
        // Gson builds CaptureOptions through its no-argument constructor, so a field missing from
        // the JSON keeps its default, and extended stays false.
        CaptureOptions captureOptions = this.fromJson2(options, CaptureOptions.class);
        this.service.showFromPath(path, captureOptions, new AnnotationController.Listener() {
            @Override
            public void onError(ErrorInfo error) {
                AnnotationBridge.this.sendCallback(new JsonArgument(errorId, error));
            }

            @Override
            public void onCaptured(AnnotationResult result) {
                AnnotationBridge.this.sendCallback(new JsonArgument(successId, result));
            }
        });
    }

    @JavascriptInterface
    public void continueCapture(String imageDataJson, final String successId, final String errorId) {
        AnnotationResult.ImageData imageData = this.fromJson2(imageDataJson, AnnotationResult.ImageData.class);
        // The continue path takes no options from web code and always opens in extended mode.
        CaptureOptions options = new CaptureOptions();
        options.extended = true;

        // The original image decoded from the JSON is shown again together with the saved history
        // of the earlier annotation.
        this.service.showFromBytes(imageData.decodeOriginalImage(), imageData.history, options, new AnnotationController.Listener() {
            @Override
            public void onError(ErrorInfo error) {
                AnnotationBridge.this.sendCallback(new JsonArgument(errorId, error));
            }

            @Override
            public void onCaptured(AnnotationResult result) {
                AnnotationBridge.this.sendCallback(new JsonArgument(successId, result));
            }
        });
    }

    @JavascriptInterface
    public void close() {
        this.service.dismissDialog();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        this.service.clearCache();
    }
}
