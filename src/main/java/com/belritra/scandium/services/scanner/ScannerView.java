package com.belritra.scandium.services.scanner;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.scanner.options.LegacyScannerOptions;

/**
 * Scanner shown to the host. The base implementation ignores scan state and torch calls until
 * createScanner has made a picker.
 */
public interface ScannerView {
        
	public void createScanner(WindowController windowController, LegacyScannerOptions options, ScannerService.ScanListener listener, LogWriter logWriter);

	public void updateSettings(WindowController windowController, LegacyScannerOptions options, LogWriter logWriter);

	public void hideKeyboard(WindowController windowController);
	
	public void setScanState(ScanState state);

	public void setOverlayText(String text, int textColor);
	
    public void reload();

    /**
     * Set the torch state of the picker on or off.
     * @param on if true switch torch light on, off otherwise.
     */
	public void setTorchOn(boolean on);

    /**
     * RUNNING_RESUMED and PAUSED start the scanner when the current state is STOPPED, and
     * otherwise resume or pause it.
     */
    public enum ScanState {
        STOPPED,
        RUNNING_STARTED,
        RUNNING_RESUMED,
        PAUSED
    }
}
