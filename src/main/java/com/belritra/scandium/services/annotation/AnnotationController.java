/*
 * Opens an AnnotationDialog for an image given either as a file path or as raw bytes, and reports
 * the capture or an error to a Listener. Both entry points end in showDialog, which rejects a
 * request while a dialog is showing or still queued, then builds and shows the dialog on the main
 * thread. A successful capture is reported and then dismisses the dialog. Working files live in an
 * "annotation" folder under the app files directory: byte input is copied there as
 * "in-<millis>.png", output is written as "<millis>.png", and clearCache deletes the whole folder.
 */
package com.belritra.scandium.services.annotation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.annotation.drawing.StrokeList;
import com.belritra.scandium.bridge.annotation.CaptureOptions;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class AnnotationController {


    private final Context context;
    private final Handler handler;
    /**
     * Assigned only inside the main-thread runnable, but read under the lock from whatever thread
     * calls showDialog.
     */
    private AnnotationDialog dialog;
    private Listener listener;
    /**
     * True from the moment a request is accepted until the posted runnable has shown the dialog,
     * covering the gap in which dialog.isShowing() is still false.
     */
    private boolean showPending;

    public AnnotationController(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void showFromPath(String sourcePath, CaptureOptions options, Listener listener) {
        if(sourcePath.startsWith("file://")) {
            sourcePath = sourcePath.substring(7);
        }
        File sourceFile = new File(sourcePath);
        // A missing file is reported as ANNOTATION_FILE_MISSING and no dialog is created.
        if(!sourceFile.exists()) {
            listener.onError(new ErrorInfo(ErrorInfo.ErrorCode.ANNOTATION_FILE_MISSING));
            return;
        }
        // A plain path carries no stroke history, so the dialog starts with none.
        showDialog(sourceFile, null, options, listener);
    }

    public void showFromBytes(byte[] sourceBytes, StrokeList history, CaptureOptions options, Listener listener) {
        File internal = new File(getAnnotationDir(), "in-" + new Date().getTime() + ".png");
        try {
            FileUtils.writeByteArrayToFile(internal, sourceBytes);
        } catch (IOException e) {
            // A failed write is reported with the same ANNOTATION_FILE_MISSING code as a missing
            // path.
            listener.onError(new ErrorInfo(ErrorInfo.ErrorCode.ANNOTATION_FILE_MISSING));
            return;
        }
        showDialog(internal, history, options, listener);
    }

    private void showDialog(final File sourceFile, final StrokeList history,
                            final CaptureOptions options, final Listener listener) {
        // Sees a dialog already showing or one still waiting in a posted runnable.
        synchronized (this) {
            if(showPending || (dialog != null && dialog.isShowing())) {
                listener.onError(new ErrorInfo(ErrorInfo.ErrorCode.ANNOTATION_ALREADY_VISIBLE));
                return;
            }
            // Claimed inside the lock, so two concurrent callers cannot both pass the check above.
            showPending = true;
        }
        this.listener = listener;

        final File outputFile = new File(getAnnotationDir(), new Date().getTime() + ".png");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callback uses the listener captured for this request; onError does not
                // dismiss, so the dialog stays open after an error.
                dialog = new AnnotationDialog(context, sourceFile, outputFile, history, options, new AnnotationSaver.Callback() {
                    @Override
                    public void onCaptured(AnnotationResult result) {
                        listener.onCaptured(result);
                        // Dismissal is posted, so it happens after the listener has returned.
                        dismissDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        listener.onError(error);
                    }
                });
                dialog.show();
                synchronized (AnnotationController.this) {
                    // Cleared only after show(), at which point isShowing() takes over guarding
                    // against a second dialog.
                    showPending = false;
                }
            }
        });
    }

    public void dismissDialog() {
        // Posted to the main thread; it does nothing if no dialog is showing when the runnable
        // runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private File getAnnotationDir() {
        // Created lazily on each call, so the folder reappears after clearCache.
        File dir = new File(context.getFilesDir(), "annotation");
        if(!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public void clearCache() {
        // Removes input copies and saved outputs alike, including any file whose URL was already
        // handed to a listener.
        FileUtils.deleteQuietly(getAnnotationDir());
    }

    public interface Listener {
        void onCaptured(AnnotationResult result);
        void onError(ErrorInfo error);
    }
}
