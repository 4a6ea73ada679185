/*
 * Opens the signature capture dialog on the main thread and translates its results into a
 * Callback: a file URL on success, or an ErrorInfo otherwise. All dialog work is posted to a
 * main-looper Handler, so requestSignature and dismissSignature may be called from any thread, and
 * the dialog field is read and written only on the main thread. While a dialog is showing, another
 * request is answered with SIGNATURE_ALREADY_VISIBLE instead of opening a second one.
 */
package com.belritra.scandium.services.signature;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belritra.error.ErrorInfo;
import com.belritra.error.ErrorInfo.ErrorCode;

import java.io.File;
import java.util.Date;

public class SignatureService {

    private final Context context;
    private final Handler handler;
    private SignatureCaptureDialog dialog;

    public SignatureService(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void requestSignature(final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    callback.onError(new ErrorInfo(ErrorCode.SIGNATURE_ALREADY_VISIBLE));
                    return;
                }

                // Capture files go in a captures folder under the app's private files directory,
                // which is created on first use.
                File captures = new File(context.getFilesDir(), "captures");
                if (!captures.exists()) {
                    captures.mkdir();
                }
                // The file name is the current time in milliseconds followed by .png.
                final File file = new File(captures,  new Date().getTime() + ".png");

                dialog = new SignatureCaptureDialog(context, file);
                dialog.setListener(new SignatureCaptureDialog.Listener() {
                    @Override
                    public void onSaved(File savedFile) {
                        callback.onCaptured("file://" + file.getAbsolutePath());
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onCancelled() {
                        callback.onError(new ErrorInfo(ErrorCode.SIGNATURE_CANCELED));
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Dismissing a dialog that has not saved makes it report onCancelled, so the caller's Callback
     * then receives SIGNATURE_CANCELED.
     */
    public void dismissSignature() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public interface Callback {
        void onCaptured(String url);
        void onError(ErrorInfo error);
    }
}
