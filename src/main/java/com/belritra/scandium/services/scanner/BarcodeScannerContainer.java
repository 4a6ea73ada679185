/*
 * Hosts one camera picker plus a manual text entry bar and an overlay label, and turns the legacy
 * scanner options into picker settings and overlay settings. createScanner must run first. It
 * replaces any earlier picker, builds settings from the options, routes scan callbacks to the
 * listener, and sets up the entry bar. updateSettings reapplies new options to the existing
 * picker. setScanState turns a requested state into start, stop, pause or resume calls and
 * remembers the last state. Each of those calls also enables the entry bar or greys it out, on the
 * main thread.
 */
package com.belritra.scandium.services.scanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.picker.BarcodeResults;
import com.belritra.picker.PickerSettings;
import com.belritra.picker.PickerView;
import com.belritra.picker.ScanListener;
import com.belritra.picker.ScanViewBase;
import com.belritra.picker.SharedValue;
import com.belritra.base.util.JSONParseException;
import com.belritra.logging.LogWriter;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.SymbologySettings;
import com.belritra.scandium.R;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.scanner.options.LegacyScannerOptions;
import com.belritra.scandium.scanner.options.UiOptions;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Holds at most one PickerView inside the inflated scanner_container layout, plus an optional
 * manual entry bar and an overlay label. Scan state and torch calls do nothing before
 * createScanner.
 */
public class BarcodeScannerContainer extends RelativeLayout implements ScannerView {
	
	/**
	 * The only picker. It is null until createScanner runs, and each later createScanner call
	 * replaces it.
	 */
	private PickerView picker = null;
    /**
     * Last state passed to setScanState. It decides whether a resume or pause must first start a
     * stopped picker.
     */
    private ScanState scanState = ScanState.STOPPED;
    /**
     * Bound to the main looper so that setManualEntryEnabled can change views from whatever thread
     * calls the scan-state methods.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An enabled symbology in this list leaves the manual entry keyboard numeric. Any other
     * enabled symbology switches it to uppercase text.
     */
    private static final List<Integer> symbologyIgnoreList = Arrays.asList(new Integer[] {
            Barcode.SYMBOLOGY_EAN8, Barcode.SYMBOLOGY_EAN13,
            Barcode.SYMBOLOGY_UPCA, Barcode.SYMBOLOGY_UPCE,
    });

	public BarcodeScannerContainer(Context context) {
		super(context);
		inflateView();
	}
	
	private void inflateView() {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout directly to this view, so the findViewById calls below can find the
        // container, search bar, overlay text and reload helper.
        inflater.inflate(R.layout.scanner_container, this, true);
    }
	
    public void createScanner(final WindowController windowController, final LegacyScannerOptions options,
                              final ScannerService.ScanListener listener, LogWriter logWriter) {
    	RelativeLayout viewContainer = (RelativeLayout) findViewById(R.id.scanner_container);
    	
    	// The old picker is stopped before it is detached, so a second createScanner call never
    	// leaves two pickers running in the container.
    	if (picker != null) {
    		picker.stopScanning();
    		viewContainer.removeView(picker);
    	}

        PickerSettings settings = null;
    	
    	// Bad options never stop creation. Any exception is logged, and the finally block falls
    	// back to default PickerSettings, which also covers a null result.
    	try {    		
    		settings = buildPickerSettings(options);
    	} catch (final Exception e) {
            e.printStackTrace();
            logWriter.pushLog("ERROR", "NativeError when parsing the scanner options: " + e.getLocalizedMessage());
        } finally {
    		if (settings == null) {
    			settings = PickerSettings.createDefault();
    		}
    	}

        // The options' key replaces the server's scanner key only when the options give one.
        if (options.getAppKey() != null) {
            SharedValue.setValue(options.getAppKey());
        }
		// The settings can never be null here because of the fallback above.
		picker = new PickerView(getContext(), settings);
		configureOverlay(picker, options);
		// With extended events, a whole batch goes to the listener as one ScanResult. Otherwise
		// each barcode is reported on its own with its data and symbology name, so two codes in
		// one frame give two onScan calls.
		picker.setOnScanListener(new ScanListener() {
			@Override 
			public void didScan(BarcodeResults results) {
                if (options.canUseExtendedEvents()) {
                    results.resetBarcodes();
                    listener.onScan(new ScanResult(results));
                } else {
                    for (Barcode barcode : results.getBarcodes()) {
                        listener.onScan(barcode.getData(), barcode.getSymbologyName());
                    }
                }
			}
		});
		viewContainer.addView(picker);

        // Runs after the picker is added. The real listener is passed here so that pressing Go in
        // the entry bar reports typed text the same way as a scan.
        configureManualEntry(windowController, options, settings, listener);
    }

    /**
     * Does nothing before createScanner. Settings are rebuilt with the same default fallback and
     * applied to the live picker instead of creating a new one.
     */
    public void updateSettings(WindowController windowController, LegacyScannerOptions options,
                               LogWriter logWriter) {
        if (picker != null) {
    		PickerSettings settings = null;
    		try {
    			settings = buildPickerSettings(options);
    		} catch (final Exception e) {
                e.printStackTrace();
                logWriter.pushLog("ERROR", "NativeError when parsing the scanner options: " + e.getLocalizedMessage());
            } finally {
    			if (settings == null) {
    				settings = PickerSettings.createDefault();
    			}
    		}
    		
    		picker.applyScanSettings(settings);
    		
    		configureOverlay(picker, options);

            // With a null listener, no new editor action listener is set, so the one createScanner
            // attached keeps reporting typed text.
            configureManualEntry(windowController, options, settings, null);
        }
    }
    
    private PickerView configureOverlay(PickerView picker, LegacyScannerOptions options) {
    	ScanViewBase overlay = picker.getOverlayView();
		overlay.setBeepEnabled(options.isSoundEnabled());
		overlay.setTorchEnabled(options.isTorchEnabled());
		overlay.setVibrateEnabled(options.isVibrationEnabled());
		// Style 1 is used when no UI options are given. A gui style from the UI options replaces
		// it below.
		overlay.setGuiStyle(1);

        // A value outside these three cases leaves the overlay's camera switch setting unchanged.
        switch (options.getCameraSwitchVisibility()) {
            case ALWAYS:
                overlay.setCameraSwitchVisibility(2);
                break;
            case TABLET:
                overlay.setCameraSwitchVisibility(1);
                break;
            case NEVER:
                overlay.setCameraSwitchVisibility(0);
                break;
        }

		// UI options can be null
		UiOptions uiOptions = options.getUiOptions();
		if (uiOptions != null) {
			switch (uiOptions.getGuiStyle()) {
				case DEFAULT:
					overlay.setGuiStyle(0);
					break;
				case LASER:
					overlay.setGuiStyle(1);
					break;
				case MATRIX_SCAN:
					overlay.setGuiStyle(3);
					break;
				case LOCATIONS_ONLY:
					overlay.setGuiStyle(4);
					break;
			}
			
			// The four numbers are passed in order to setViewfinderDimension, so the array needs
			// at least four entries.
			float[] activeArea = uiOptions.getViewfinderDimension();
			if (activeArea != null) {
				overlay.setViewfinderDimension(activeArea[0], activeArea[1], activeArea[2], activeArea[3]);
			}
			
			Integer idleColor = uiOptions.getViewfinderColor();
			if (idleColor != null) {
				// Each 0–255 channel is scaled to 0–1, and alpha is ignored. For example, 0xFF8000
				// gives 1.0, about 0.502 and 0.0.
				overlay.setViewfinderColor(Color.red(idleColor) / 255.0f, Color.green(idleColor) / 255.0f, Color.blue(idleColor) / 255.0f);
			}
			
			Integer scanColor = uiOptions.getViewfinderDecodedColor();
			if (scanColor != null) {
				overlay.setViewfinderDecodedColor(Color.red(scanColor) / 255.0f, Color.green(scanColor) / 255.0f, Color.blue(scanColor) / 255.0f);
			}
		}
		
		return picker;
    }
    
    /**
     * Builds a {@link PickerSettings} object out of the legacy options.
     * @param options the options to be converted to picker settings
     * @return the picker settings to match the {@link LegacyScannerOptions}.
     * @throws JSONParseException Thrown if the JSON is malformed
     * @throws JSONException Thrown if the settings cannot be converted to JSON
     */
    private PickerSettings buildPickerSettings(LegacyScannerOptions options) throws JSONParseException, JSONException {
    	// Builds the correct settings for the picker based on the options.
    	ScannerSettings scannerSettings = new ScannerSettings(options.getSettings());
    	
        // Logs the JSON after symbology names, the camera key and the defaults have already been
        // rewritten.
        Log.i("BarcodeScannerContainer", "creating picker with settings: " + scannerSettings.toJson().toString());
        
    	PickerSettings settings = PickerSettings.fromJson(scannerSettings.toJson());
    	
    	// The sharpness symbol count check is turned off unless the options' properties set it
    	// explicitly, whatever value they give.
    	if (!scannerSettings.hasProperty("sharp_symbol_count_check_enabled")) {
    		settings.setProperty("sharp_symbol_count_check_enabled", false);
    	}
    	
    	// Both area indexes get the same full-width band from 0.46 to 0.54 of the height, which is
    	// 0.08 high and centered on 0.5.
    	if (options.isRestrictedAreaScanningEnabled()) {
    		settings.setActiveScanningArea(1, new RectF(0, 0.46f, 1, 0.54f));
    		settings.setActiveScanningArea(0, new RectF(0, 0.46f, 1, 0.54f));
    	}

        // A positive case value overrides index 1 of any restricted area set above. With a width
        // of 0.15, y is 0.5 − 0.075 = 0.425, so the band spans 0.425 to 0.575 and the hot spot
        // sits at (0.4, 0.5).
        if (options.getCase() != null && options.getCase() > 0) {
            float width = 0.15f;
            float x = 0.4f;
            float y = 0.5f - width / 2;
            settings.setActiveScanningArea(1, new RectF(0, y, 1, y + width));
            settings.setHotSpot(x, 0.5f);
            settings.setProperty("requires_scan_case", true);
            settings.setRelativeZoom(0);
            settings.setProperty("highQualityGradients", true);
            settings.setProperty("exposureTargetBias", 2.0f);

        }

    	// Only an explicit value is applied. A null leaves whatever the parsed JSON set.
    	if (options.getMatrixScanEnabled() != null) {
    		settings.setMatrixScanEnabled(options.getMatrixScanEnabled());
    	}
    	
    	return settings;
    }

    /**
     * Configures the manual data input field at the bottom of the view.<br>
     * The keyboard is numeric if only digit-only symbologies are enabled, otherwise it accepts uppercase text.
     * @param windowController controller used to adjust the soft input mode
     * @param options the scanner options
     * @param settings the picker settings whose enabled symbologies select the keyboard
     * @param listener receives manually entered data, may be null
     */
    private void configureManualEntry(final WindowController windowController,
                                         LegacyScannerOptions options,
                                         PickerSettings settings,
                                         final ScannerService.ScanListener listener) {
        // autocorrection and autocompletion stay disabled
        int inputFlags = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    	// The keyboard starts numeric. It switches to uppercase text if any symbology outside the
    	// ignore list is enabled or has inverted-color scanning enabled. For example, enabling
    	// only EAN13 and UPCA keeps the number pad, while adding one other symbology gives a text
    	// keyboard.
    	for (int symbology : Barcode.ALL_SYMBOLOGIES) {
    		SymbologySettings ss = settings.getSymbologySettings2(symbology);
    		if ((ss.isEnabled() == false) && (ss.isColorInvertedEnabled() == false)) {
    			continue;
    		}

    		if (symbologyIgnoreList.contains(symbology)) {
    			continue;
    		}

            inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    	}
    	
    	if (options.getManualInputEnabled()) {
    		EditText searchEdit = (EditText) findViewById(R.id.scanner_search_edit_text);
    		// Tints the field's background drawable gray using SRC_IN.
    		searchEdit.getBackground().setColorFilter(Color.rgb(180, 180, 180), PorterDuff.Mode.SRC_IN);
    		
    		if (options.getManualInputPlaceholder() != null) {
    			searchEdit.setHint(options.getManualInputPlaceholder());
    		}
    		
    		// Set on every call, so updateSettings can switch between the numeric and text
    		// keyboards when the enabled symbologies change.
    		searchEdit.setInputType(inputFlags);

            if(listener != null) {
                searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the Go action is handled. Go with empty text is still consumed but
                        // reports nothing.
                        if(actionId == EditorInfo.IME_ACTION_GO) {
                            if(v.getText().length() > 0) {
                                // hide keyboard
                                InputMethodManager prov = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                prov.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                // Typed text has no symbology, so null is passed, and the field is
                                // cleared for the next entry.
                                listener.onScan(v.getText().toString(), null);
                                v.setText(null);
                            }

                            // consume the action
                            handled = true;
                        }

                        return handled;
                    }
                });
            }

            // The window pans while the field has focus, so the keyboard shifts the layout instead
            // of resizing it. Resize mode returns once focus leaves.
            searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        windowController.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    } else {
                        windowController.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            });

    		findViewById(R.id.scanner_search_bar).setVisibility(View.VISIBLE);
    	} else {
    		// When manual input is off, the bar takes no space in the layout.
    		findViewById(R.id.scanner_search_bar).setVisibility(View.GONE);
    	}
    }

    public void hideKeyboard(WindowController windowController) {
        EditText searchEdit = (EditText) findViewById(R.id.scanner_search_edit_text);

        // Only acts when the field has focus. Clearing focus also fires the focus listener, which
        // restores resize mode.
        if (searchEdit.hasFocus()){
            searchEdit.clearFocus();
            windowController.hideKeyboardForView(searchEdit);
        }
    }
    
	public void setOverlayText(String text, int textColor) {
        TextView textView = (TextView) findViewById(R.id.scanner_overlay_text);
        // A null text hides the label. Any other text, even an empty one, shows it.
        if(text == null) {
        	textView.setVisibility(View.GONE);
        } else {
            // setTextAlignment exists only from API 17, so older devices keep the layout's default
            // alignment.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            textView.setText(text);
            textView.setTextColor(textColor);

            // compute luma of color
            int[] colors = new int[3];
            // Takes the 8-bit red, green and blue channels from the ARGB int; alpha is ignored.
            colors[0] = (textColor >> 16) & 0xff;
            colors[1] = (textColor >> 8) & 0xff;
            colors[2] = textColor & 0xff;

            double luma = (0.2126 * colors[0]) + (0.7152 * colors[1]) + (0.0722 * colors[2]); // per ITU-R BT.709

            int shadowColor = Color.WHITE;
            // Dark text gets a white shadow and other text a black one. Pure blue has a luma of
            // 0.0722 × 255 ≈ 18.4, so it gets white. Pure red has 0.2126 × 255 ≈ 54.2, so it gets
            // black.
            if(luma < 40) {
                shadowColor = Color.WHITE;
            } else {
                shadowColor = Color.BLACK;
            }

            textView.setShadowLayer(3, 1, 1, shadowColor);
        	textView.setVisibility(View.VISIBLE);
        }
	}

    @Override
    public void reload() {
        // force redraw of the scanner
        invalidate();
        // Expects createScanner to have run, because picker is used here without a null check.
        picker.invalidate();

        // Showing and then hiding the helper view requests new layout passes, which pushes the
        // container to redraw.
        View reloadHelper = findViewById(R.id.reload_helper);
        reloadHelper.setVisibility(View.VISIBLE);
        reloadHelper.setVisibility(View.GONE);
    }

    @Override
    public void setScanState(ScanState newState) {
        switch (newState) {
            case STOPPED:
                stopScanning();
                break;
            case RUNNING_STARTED:
                startScanning(false);
                break;
            case RUNNING_RESUMED:
                // A stopped picker is started rather than resumed. In the same way, PAUSED from
                // STOPPED starts the picker already paused.
                if(scanState == ScanState.STOPPED){
                    startScanning(false);
                } else {
                    resumeScanning();
                }
                break;
            case PAUSED:
                if(scanState == ScanState.STOPPED){
                    startScanning(true);
                } else {
                    pauseScanning();
                }
                break;
        }
        // Recorded even when no picker exists, so the next call compares against the last
        // requested state.
        scanState = newState;
    }

    protected void startScanning(boolean isStartedPaused) {
        if(picker != null) {
            picker.startScanning(isStartedPaused);
            // The entry bar is usable only when scanning actually runs, not when the picker starts
            // paused.
            setManualEntryEnabled(!isStartedPaused);
        }
    }

    protected void stopScanning() {
        if(picker != null) {
            picker.stopScanning();
            setManualEntryEnabled(false);
        }
    }

    protected void resumeScanning() {
        if(picker != null) {
            picker.resumeScanning();
            setManualEntryEnabled(true);
        }
    }

    protected void pauseScanning(){
        if(picker != null) {
            picker.pauseScanning();
            setManualEntryEnabled(false);
        }
    }

    private void setManualEntryEnabled(final boolean enabled) {
        // Posted rather than run directly, so it takes effect on the main thread after the current
        // message. Several quick calls apply in the order they were posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EditText editView = (EditText) findViewById(R.id.scanner_search_edit_text);
                View scannerSearchBar = findViewById(R.id.scanner_search_bar);
                editView.setEnabled(enabled);
                // Half transparency marks the bar as disabled.
                scannerSearchBar.setAlpha(enabled ? 1.0f : 0.5f);
            }
        });
    }

    /**
     * Set the torch state of the picker on or off.
     * @param on if true switch torch light on, off otherwise.
     */
    public void setTorchOn(boolean on){
        if(picker != null) {
            picker.switchTorchOn(on);
        }
    }
}
