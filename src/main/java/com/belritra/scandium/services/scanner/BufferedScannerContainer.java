/*
 * Adds a queue of result batches, fed through enqueueResults, that are delivered to the listener
 * in place of live scanning. While any batch is waiting, camera scans are dropped. Each start or
 * resume hands out the oldest batch instead of running the picker, which stays paused. Live
 * scanning returns only once the queue is empty. scanningActive tracks whether the picker is
 * really scanning, and every delivery sets it to false.
 */
package com.belritra.scandium.services.scanner;

import android.content.Context;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.scanner.options.LegacyScannerOptions;

import java.util.ArrayList;
import java.util.List;

public class BufferedScannerContainer extends BarcodeScannerContainer {

    private boolean scanningActive = false;
    /**
     * Set from the options in createScanner. Once true it stays true, and batches then go out as a
     * single ScanResult.
     */
    private boolean extendedEvents = false;
    private ScannerService.ScanListener resultListener = null;
    /**
     * Holds the oldest batch first, and each delivery removes one batch.
     */
    private List<List<BarcodeResult>> pendingResults = new ArrayList<>();

    public BufferedScannerContainer(Context context) {
        super(context);
    }

    public void enqueueResults(List<BarcodeResult> results) {
        pendingResults.add(results);

        // While live scanning runs, the oldest batch is delivered at once, which is not
        // necessarily the one just added, and the picker is paused.
        if(scanningActive){
            // deliver the next pending results and pause scanning
            flushPendingResults();
            pauseScanning();
        }
    }

    @Override
    public void createScanner(WindowController windowController, LegacyScannerOptions options, final ScannerService.ScanListener listener, LogWriter logWriter) {
        this.resultListener = listener;
        if(options.canUseExtendedEvents()) {
            extendedEvents = true;
        }
        // Wraps the listener so that picker scans are dropped whenever batches are waiting.
        super.createScanner(windowController, options, new ScannerService.ScanListener() {
            @Override
            public void onScan(String data, String symbology) {
                if(pendingResults.isEmpty()) {
                    if(resultListener != null) {
                        resultListener.onScan(data, symbology);
                    }
                }
            }

            @Override
            public void onScan(ScanResult scanResult) {
                if(pendingResults.isEmpty()) {
                    if(resultListener != null) {
                        resultListener.onScan(scanResult);
                    }
                }
            }
        }, logWriter);
    }

    @Override
    public void setOverlayText(final String text, final int textColor) {
        super.setOverlayText(text, textColor);
    }

    @Override
    public void reload() {
        // intentionally left empty
    }

    @Override
    protected void startScanning(boolean isStartedPaused) {
        if(pendingResults.isEmpty()) {
            // only fully start scanning, if pending queue is empty
            scanningActive = !isStartedPaused;
            super.startScanning(isStartedPaused);
        } else {
            // queue isn't empty yet, so start paused and deliver the next pending results unless a paused start is requested
            super.startScanning(true);
            // The picker stays paused and scanningActive stays false, while one batch goes to the
            // listener.
            if(!isStartedPaused) {
                flushPendingResults();
            }
        }
    }

    @Override
    protected void stopScanning() {
        scanningActive = false;
        super.stopScanning();
    }

    @Override
    protected void resumeScanning() {
        if(pendingResults.isEmpty()) {
            scanningActive = true;
            super.resumeScanning();
        } else {
            // The picker stays paused, and the resume only delivers the next batch.
            flushPendingResults();
        }
    }

    @Override
    protected void pauseScanning() {
        scanningActive = false;
        super.pauseScanning();
    }

    @Override
    public void setTorchOn(boolean on) {
        super.setTorchOn(on);
    }

    private void flushPendingResults() {
        if(resultListener != null && !pendingResults.isEmpty()) {
            // prepare scanResults
            List<BarcodeResult> results = pendingResults.remove(0);

            if(results.size() > 0) {
                if(extendedEvents) {
                    resultListener.onScan(new ScanResult(results));
                } else {
                    for (BarcodeResult b : results) {
                        resultListener.onScan(b.getData(), b.getSymbologyName());
                    }
                }
            }
        }

        // Cleared even when nothing was delivered, so a later enqueue waits for the next start or
        // resume.
        scanningActive = false;
    }
}
