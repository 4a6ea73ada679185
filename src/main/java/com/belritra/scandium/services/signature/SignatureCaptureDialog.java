/*
 * Shows a full-screen dialog where the user draws a signature, then confirms or clears it.
 * Confirming locks the buttons and the drawing view, writes the drawing as a PNG to the file given
 * to the constructor, and reports the outcome through the Listener. The Listener must be set with
 * setListener before any button is tapped or the dialog is closed. Back press and dismissal are
 * both routed into cancel(), whose handler reports onCancelled unless a save has already
 * succeeded.
 */
package com.belritra.scandium.services.signature;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belritra.error.ErrorInfo;
import com.belritra.error.ErrorInfo.ErrorCode;
import com.belritra.scandium.R;
import com.belritra.scandium.ui.views.SignatureCaptureView;

import java.io.File;
import java.io.IOException;

public class SignatureCaptureDialog extends Dialog {

  private Listener listener;
  /**
   * Set only after saveAsPng returns without error, so the cancel handler does not report
   * onCancelled after onSaved.
   */
  private boolean confirmed = false;

  public SignatureCaptureDialog(Context context, final File file) {
    super(context, R.style.AppTheme_FullscreenDialog);

    setContentView(R.layout.dialog_signature_capture);
    // Turns off the default back-key and outside-touch cancel; back is handled by onBackPressed
    // instead.
    setCancelable(false);

    final SignatureCaptureView signatureView = (SignatureCaptureView) findViewById(R.id.signature_capture);
    final View confirmButton = findViewById(R.id.button_confirm);
    final View clearButton = findViewById(R.id.button_clear);

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disable events for button.
        confirmButton.setClickable(false);
        // Both buttons are disabled before saving, so taps are ignored from now on. If the save
        // throws, they stay disabled and the view stays paused, so the dialog can then only be
        // closed.
        clearButton.setClickable(false);
        // Pause the signature view (no one must be able to change the signature anymore).
        signatureView.setPaused(true);

        // Try to persist the captured image.
        try {
          signatureView.saveAsPng(file);
        } catch (IOException e) {
          e.printStackTrace();
          listener.onError(new ErrorInfo(ErrorCode.SIGNATURE_SAVE_FAILED, e.getMessage()));
          return;
        }

        confirmed = true;
        listener.onSaved(file);
      }
    });

    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        signatureView.clear();
      }
    });

    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        cancel();
        if (confirmed == false) {
          listener.onCancelled();
        }
      }
    });

    // Every dismissal, including a back press and a dismiss after a successful save, is turned
    // into cancel() so that the cancel handler runs and checks confirmed.
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        cancel();
      }
    });
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void onBackPressed() {
    dismiss();
  }

  /**
   * Each confirm tap yields either onSaved or onError. onCancelled comes when the dialog closes
   * without a successful save.
   */
  public interface Listener {
    void onSaved(File file);
    void onError(ErrorInfo error);
    void onCancelled();
  }
}
