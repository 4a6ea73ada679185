/*
 * Callbacks a scan engine reports to: start and stop, integer status, per-frame barcode results,
 * picker settings changes and ContextStatusException errors.
 */
package com.belritra.engine;

import com.belritra.picker.BarcodeResults;
import com.belritra.picker.PickerSettings;
import com.belritra.recognition.ContextStatusException;

public interface ScanEventListener {

    void onScanStart();
    void onScanStop();

    void onScanStatus(int status);

    void onResults (BarcodeResults scanResults);

    void onContextChanged(PickerSettings newContext);

    /**
     * @param e The raised {@link ContextStatusException}.
     */
    void onError(final ContextStatusException e);
}
