/*
 * Shows a full-screen dialog that hosts the camera preview and acts as the CameraView for a
 * CameraPresenter it creates. The presenter is bound as the layout's view model, so its observable
 * fields drive the screen. Each CameraView call is forwarded to the CameraPreview widget, mostly
 * posted onto that widget's message queue so it runs on the UI thread. Showing the dialog calls
 * onRetake, which attaches the camera, and each time the preview surface is ready the presenter
 * recomputes the preview margins. Dismissing the dialog calls the presenter's onDestroy, which
 * releases the shutter sound and tells the listener the dialog has closed.
 */
package com.belritra.scandium.services.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.belritra.scandium.ApplicationComponent;
import com.belritra.scandium.R;
import com.belritra.scandium.databinding.DialogCameraPreviewBinding;

public class CameraDialog extends Dialog implements CameraPresenter.CameraView {
    private final DialogCameraPreviewBinding binding;
    private final CameraPresenter presenter;


    public CameraDialog(Context context,
                        ApplicationComponent component,
                        ThreadSafeCamera threadSafeCamera,
                        CameraPresenter.CameraPresenterListener listener) {
        super(context, R.style.AppTheme_FullscreenDialog);

        // The presenter registers itself as the camera's listener, and it is created before the
        // binding because setViewModel needs it.
        presenter = new CameraPresenter(component, threadSafeCamera, this, listener);
        binding = DialogCameraPreviewBinding.inflate(LayoutInflater.from(context));
        binding.setViewModel(presenter);
        setContentView(binding.getRoot());
        // Touches outside cannot cancel the dialog, and the back key goes through the
        // onBackPressed override to presenter.onCancel instead.
        setCancelable(false);

        binding.cameraPreview.setListener(new CameraPreview.PreviewListener() {
            @Override
            public void onPreviewReady() {
                presenter.onCaptureRequested();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.onDestroy();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                presenter.onRetake();
            }
        });
    }

    @Override
    public void onBackPressed() {
        presenter.onCancel();
    }

    @Override
    public android.graphics.Point getViewSize() {
        // This is the size of the preview container, which is 0x0 until it has been laid out; the
        // presenter fits the preview inside it.
        return new android.graphics.Point(binding.cameraPreviewLayout.getWidth(), binding.cameraPreviewLayout.getHeight());
    }

    @Override
    public void requestFocus(ThreadSafeCamera.FocusCallback callback) {
        binding.cameraPreview.requestFocus(callback);
    }

    @Override
    public void takePicture(ThreadSafeCamera.PictureCallback callback) {
        binding.cameraPreview.takePicture(callback);
    }

    @Override
    public void attachCamera() {
        // The camera is read on the calling thread; only setCamera is deferred to the UI thread.
        final ThreadSafeCamera camera = presenter.getCamera();
        binding.cameraPreview.post(new Runnable() {
            @Override
            public void run() {
                binding.cameraPreview.setCamera(camera);
            }
        });
    }

    @Override
    public void pausePreview() {
        binding.cameraPreview.post(new Runnable() {
            @Override
            public void run() {
                // In CameraPreview, stopping the preview also releases the camera; a
                // RuntimeException is printed and swallowed.
                try {
                    binding.cameraPreview.pausePreview();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showPreview(final CameraPresenter.CaptureCallback callback) {
        binding.cameraPreview.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // resetFocus restarts the preview, and the callback tells the presenter
                    // whether that threw; a null callback is skipped.
                    binding.cameraPreview.resetFocus();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    @Override
    public void close() {
        dismiss();
    }
}
