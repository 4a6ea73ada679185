/*
 * Lets page JavaScript capture a signature: capture hands the service a fresh callback that
 * forwards either the captured image data or an ErrorInfo through sendCallback under the page's
 * keys, and close or a bridge reset dismisses the capture.
 */
package com.belritra.scandium.signature;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.services.signature.SignatureService;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public class SignatureApi extends BaseBridge {

    public static final String API_NAME_V2 = "Native_Signature";

    private final SignatureService service;

    public SignatureApi(Context context, BridgeHost host) {
        super(host);
        this.service = createService(context);
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are set and must
     * not rely on them.
     */
    protected SignatureService createService(Context context) {
        return new SignatureService(context);
    }

    /**
     * The saved PNG's file:// URL goes back under successKey and failures under errorKey. Each
     * call registers a new callback with the service.
     */
    @JavascriptInterface
    public void capture(final String successKey, final String errorKey) {
        service.requestSignature(new SignatureService.Callback() {
            @Override
            public void onCaptured(String base64PngImageData) {
                // Forwards the string from the service unchanged as the success payload.
                sendCallback(new JsonArgument(successKey, base64PngImageData));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorKey, errorInfo));
            }
        });
    }

    @JavascriptInterface
    public void close() {
        service.dismissSignature();
    }

    @Override
    public void reset() {
        // Base reset runs before the dismissal.
        super.reset();
        close();
    }

}
