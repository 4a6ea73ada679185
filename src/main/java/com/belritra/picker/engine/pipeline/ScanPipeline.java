package com.belritra.picker.engine.pipeline;

import android.content.Context;
import android.graphics.Matrix;

import com.belritra.engine.PickerParams;
import com.belritra.engine.ScanSessionState;
import com.belritra.engine.ScanTypes.ScanMarker;
import com.belritra.engine.ScanTypes.ScanRegion;
import com.belritra.picker.text.TextRecognitionSettings;
import com.belritra.recognition.RecognitionContext;

import java.lang.ref.WeakReference;

/**
 * The text recognition path of the engine: frames of the text and code_and_text recognition
 * modes come here instead of going to the code recognizer. The recognition library brings no text
 * recognizer, so frames are handed back at once and no text result is produced.
 */
public class ScanPipeline {
    private final WeakReference<Context> contextRef;
    private final RecognitionContext recognitionContext;
    private final Matrix transform = new Matrix();
    private TextRecognitionSettings textRecognitionSettings = null;

    public ScanPipeline(WeakReference<Context> contextRef, PickerParams params,
            RecognitionContext recognitionContext, ScanSessionState sessionState, ScanMarker marker) {
        this.contextRef = contextRef;
        this.recognitionContext = recognitionContext;
    }

    /**
     * Throws when the pipeline cannot run: the recognition context must exist.
     */
    public void start() throws Exception {
        if (recognitionContext == null || contextRef.get() == null) {
            throw new IllegalStateException("the text pipeline needs a recognition context");
        }
    }

    /**
     * Releases the frame before returning, so the engine does not wait for it. rotation is the
     * display orientation of the camera in degrees.
     */
    public void process(ScanRegion region, int rotation) {
        region.frame.release();
    }

    /** Maps normalized frame coordinates to display coordinates, as for code locations. */
    public void setTransform(Matrix matrix) {
        transform.set(matrix);
    }

    public void setTextRecognitionSettings(TextRecognitionSettings settings) {
        textRecognitionSettings = settings != null ? settings.copy() : null;
    }
}
