/*
 * Lets page script write text or byte content to temporary files through TempFileStore, and
 * reports the outcome by sending a JsonArgument to the script callback named for success or for
 * error. Gson is injected in the constructor and used to decode binary content. onDestroy clears
 * the store, and the other lifecycle methods do nothing.
 */
package com.belritra.scandium.filesystem;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.services.storage.TempFileStore;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.error.ErrorInfo;

import javax.inject.Inject;

public class FileSystemBridge extends BaseBridge implements Lifecycle {

    public static final String API_NAME_V2 = "Native_FS";

    /**
     * Set by ScandiumApplication's component in the constructor; writeTemporaryBinaryFile needs
     * it.
     */
    @Inject Gson gson;

    private final TempFileStore fileService;

    public FileSystemBridge(Context context, BridgeHost bridgeHost) {
        super(bridgeHost);
        // Injection runs before the file service is created, so gson is ready before any bridge
        // call.
        ScandiumApplication.applicationComponent.inject(this);
        fileService = createFileService(context);
    }

    protected TempFileStore createFileService(Context context) {
        return new TempFileStore(context);
    }

    @JavascriptInterface
    public void writeTemporaryFile(final String fileName, String content, final String successName, final String errorName) {
        // The success callback gets the path the store reports, and the error callback gets the
        // ErrorInfo.
        fileService.writeStringFile(fileName, content, new TempFileStore.WriteCallback() {

            @Override
            public void onSuccess(String path) {
                sendCallback(new JsonArgument(successName, path));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorName, error));
            }
        });
    }

    @JavascriptInterface
    public void writeTemporaryBinaryFile(final String fileName, String content, final String successName, final String errorName) {
        // content is a JSON number array, so "[72,105]" decodes to two bytes; malformed JSON makes
        // Gson throw JsonSyntaxException before any write starts.
        byte[] bytes = gson.fromJson(content, byte[].class);
        fileService.writeBytesFile(fileName, bytes, new TempFileStore.WriteCallback() {

            @Override
            public void onSuccess(String path) {
                sendCallback(new JsonArgument(successName, path));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorName, error));
            }
        });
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
        fileService.clear();
    }
}
