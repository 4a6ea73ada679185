/*
 * Draws a colored outline label for each barcode location the scanner reports. onScanUpdate posts
 * to a Handler built on the constructing thread, where it rebuilds the label list from the state's
 * localized codes and then its newly recognized codes, and requests a redraw. onDraw paints that
 * list through displayTransform. Colors come from a per-code label read by reflection: green when
 * recognized, a derived color for labels 0 and up, and red otherwise.
 */
package com.belritra.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.belritra.base.camera2.CameraConfig;
import com.belritra.picker.PickerSettings;
import com.belritra.engine.ScanEngine;
import com.belritra.engine.ScanSessionState;
import com.belritra.picker.engine.overlay.label.LocationLabelView;
import com.belritra.recognition.Barcode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class LocalizationOverlayView extends OverlayViewBase {
    private Handler h;
    private final Context context;
    private List<LocationLabelView> labelsViews;

    public LocalizationOverlayView(final Context context, final ScanEngine engine,
                               final CameraConfig config, final boolean isPortrait, final PickerSettings settings) {
        super(context, engine, config, isPortrait, settings);
        this.context = context;
        h = new Handler();
        labelsViews = new ArrayList<>(10);
    }

    private int colorForLabel(int label) {
        // Each channel is a fixed polynomial in the label taken modulo 255; label 1, for instance,
        // gives rgb(4, 32, 234).
        int colr = ((label + 1) * 234 - 243 + label * 34 * label) % 255;
        int colg = (-34634 + (label + 7) * 216 + (label + 223) * 7 * (label + 235)) % 255;
        int colb = ((label + 2) * 643 + 435 + (label + 53) * 20 * (label + 23)) % 255;
        int res = Color.rgb(colr, colg, colb);
        return res;

    }

    @Override
    public void onScanUpdate(final ScanSessionState state) {
        super.onScanUpdate(state);

        // Posted rather than run inline so that the list is rebuilt on the Handler's thread.
        h.post(new Runnable() {
            @Override
            public void run() {
                // Labels from the previous update are dropped, so only the latest frame's
                // locations are drawn.
                labelsViews.clear();
                Log.d("localization", "found " + state.getRecognizedBarcodes().size() + " locations");
                for (Barcode e : state.getRecognizedBarcodes()) {
                    final LocationLabelView lv = new LocationLabelView(LocalizationOverlayView.this.context);
                    Log.d("localization", "    " + e.getLocation().top_right.toString());
                    lv.setLocation(e.getLocation());
                    int label;
                    try {
                        // getLabel is looked up on the runtime class and made accessible; any
                        // failure, including a missing method, sets -4 so the code is drawn red.
                        Method m = e.getClass().getDeclaredMethod("getLabel");
                        m.setAccessible(true);
                        label = (Integer) m.invoke(e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        label = -4;
                    }

                    int color = Color.RED;
                    if (label >= 0) {
                        color = colorForLabel(label);
                    }
                    // Recognition wins over the label color.
                    if (e.isRecognized()) {
                        color = Color.GREEN;
                    }
                    lv.setColor(color);


                    labelsViews.add(lv);
                }
                // Newly recognized codes get the same rendering; a code present in both lists gets
                // two labels.
                for (Barcode e : state.getBarcodes()) {
                    final LocationLabelView lv = new LocationLabelView(LocalizationOverlayView.this.context);
                    lv.setLocation(e.getLocation());
                    int label;
                    try {
                        Method m = e.getClass().getDeclaredMethod("getLabel");
                        m.setAccessible(true);
                        label = (Integer) m.invoke(e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        label = -4;
                    }

                    int color = Color.RED;
                    if (label >= 0) {
                        color = colorForLabel(label);
                    }
                    if (e.isRecognized()) {
                        color = Color.GREEN;
                    }
                    lv.setColor(color);


                    labelsViews.add(lv);
                }
                invalidate();

            }
        });
    }

    @Override
    protected void onStateChanged(OverlayViewBase.ViewState state) {
        // Hides the status indicator whatever the new state is.
        statusIndicator.setVisible(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Labels are drawn in the coordinate space that displayTransform maps onto the view; save
        // and restore keep the transform from leaking into later drawing.
        canvas.concat(displayTransform);
        for (LocationLabelView v : labelsViews) {
            v.drawOn(canvas);
        }

        canvas.restore();
    }
}
