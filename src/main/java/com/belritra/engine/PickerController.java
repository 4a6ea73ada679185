/*
 * Operations the picker view calls on its scanning backend, implemented by PickerImpl. Start,
 * stop, pause and resume take a Runnable that PickerImpl hands on to the scan engine. The setters
 * install listeners or toggle overlay and camera features.
 */
package com.belritra.engine;

import android.graphics.Point;

import com.belritra.parser.ParserHandle;
import com.belritra.picker.ProcessFrameListener;
import com.belritra.picker.PropertyChangeListener;
import com.belritra.picker.ScanListener;
import com.belritra.picker.PickerSettings;
import com.belritra.picker.ScanViewBase;
import com.belritra.picker.text.TextRecognitionListener;

public interface PickerController {
    void applyScanSettings(PickerSettings settings, Runnable runnable);

    /**
     * PickerImpl returns null unless its overlay is an OverlayViewBase.
     */
    Point convertPointToPickerCoordinates(Point point);

    ParserHandle createParserForFormat(int format);

    ScanViewBase getOverlayView();

    void pauseScanning(Runnable runnable);

    void resumeScanning(Runnable runnable);

    void setAutoFocusOnTapEnabled(boolean enabled);

    void setOnScanListener(ScanListener scanListener);

    void setPinchToZoomEnabled(boolean enabled);

    void setProcessFrameListener(ProcessFrameListener processFrameListener);

    void setPropertyChangeListener(PropertyChangeListener propertyChangeListener);

    void setTextRecognitionListener(TextRecognitionListener textRecognitionListener);

    /**
     * PickerImpl passes resume straight to the scan engine's startScanning.
     */
    void startScanning(boolean resume, Runnable runnable);

    void stopScanning(Runnable runnable);

    void switchTorchOn(boolean switchOn);
}
