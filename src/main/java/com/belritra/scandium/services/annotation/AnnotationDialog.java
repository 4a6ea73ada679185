/*
 * A full-screen, cancelable dialog whose content is a data-bound annotation layout. The
 * constructor creates an AnnotationSaver around the layout's annotation view model, binds it as
 * the layout's annotationCapture variable, and then sets the bound root as the content. Creating
 * the saver loads the source image and history into that view model and registers the saver for
 * render events, so captures flow back through the given callback.
 */
package com.belritra.scandium.services.annotation;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.belritra.scandium.R;
import com.belritra.scandium.annotation.drawing.StrokeList;
import com.belritra.scandium.bridge.annotation.CaptureOptions;
import com.belritra.scandium.databinding.DialogAnnotationCaptureBinding;

import java.io.File;

public class AnnotationDialog extends Dialog {

    private final DialogAnnotationCaptureBinding binding;
    private final AnnotationSaver saver;

    public AnnotationDialog(Context context,
                            File sourceFile,
                            File outputFile,
                            StrokeList history,
                            CaptureOptions options,
                            AnnotationSaver.Callback callback) {
        super(context, R.style.AppTheme_FullscreenDialog);
        binding = DialogAnnotationCaptureBinding.inflate(LayoutInflater.from(context));

        saver = new AnnotationSaver(sourceFile,
                                    outputFile,
                                    history,
                                    options,
                                    binding.annotationView.getViewModel(),
                                    callback);
        // The layout gets the same saver instance that listens to the view model.
        binding.setAnnotationCapture(saver);

        setContentView(binding.getRoot());

        // No cancel listener is set here, so cancelling closes the dialog without any callback to
        // the controller.
        setCancelable(true);
    }
}
