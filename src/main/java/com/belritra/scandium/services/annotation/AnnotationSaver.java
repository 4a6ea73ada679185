/*
 * Turns the annotation view's rendered bitmap into a saved result. The constructor loads the
 * source file and optional history into the presenter and registers itself as its render listener.
 * Each onRendered call writes a PNG to the output file, builds an AnnotationResult pointing at it,
 * adds the original bytes and final stroke history when options.extended is set, and reports
 * through the callback. Any IOException becomes ANNOTATION_SAVE_FAILED instead of a result.
 */
package com.belritra.scandium.services.annotation;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.annotation.AnnotationPresenter;
import com.belritra.scandium.annotation.drawing.StrokeList;
import com.belritra.scandium.bridge.annotation.CaptureOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class AnnotationSaver implements AnnotationPresenter.RenderListener {


    /**
     * Kept after loading so extended results can re-read the untouched original.
     */
    private final File sourceFile;
    private final File outputFile;
    private final CaptureOptions options;
    private final Callback callback;

    public AnnotationSaver(@NonNull File sourceFile,
                           @NonNull File outputFile,
                           @Nullable StrokeList history,
                           @NonNull CaptureOptions options,
                           @NonNull AnnotationPresenter presenter,
                           @NonNull Callback callback){
        this.sourceFile = sourceFile;
        this.outputFile = outputFile;
        this.options = options;
        this.callback = callback;
        // History is null for path-based requests, so the presenter then starts without strokes.
        presenter.loadBitmap(sourceFile, history);
        presenter.setListener(this);
    }

    // OVERRIDES

    @Override
    public void onRendered(Bitmap annotatedBitmap, StrokeList finalHistory) {
        try {
            // Every render writes to the same output file, so a later render replaces the earlier
            // image.
            saveBitmap(outputFile, annotatedBitmap);
            AnnotationResult result = new AnnotationResult(outputFile.getAbsolutePath());
            // Extended results also carry the original image and the stroke history
            if (options.extended) {
                // These are the source file's bytes, not a re-encoding of the loaded image; for
                // byte input this is the copy the controller wrote.
                byte[] original = FileUtils.readFileToByteArray(sourceFile);
                result.data = new AnnotationResult.ImageData(original, finalHistory);
            }
            callback.onCaptured(result);
        } catch (IOException e) {
            // Failure in either the write or the read lands here, and onCaptured is never reached
            // for that render.
            callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.ANNOTATION_SAVE_FAILED));
            e.printStackTrace();
        }
    }

    /**
     * PNG, as the output file is named. The whole image is buffered in memory before writing.
     */
    private void saveBitmap(File outputFile, Bitmap annotatedBitmap) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100.
        annotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        FileUtils.writeByteArrayToFile(outputFile, outStream.toByteArray());
    }

    public interface Callback {
        void onCaptured(AnnotationResult result);
        void onError(ErrorInfo error);
    }
}
