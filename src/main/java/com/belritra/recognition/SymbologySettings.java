package com.belritra.recognition;

import java.util.ArrayList;

/**
 * Configuration options for barcode symbologies.
 */
public class SymbologySettings extends NativeHandle
{

    /**
     * Extension name for setExtensionEnabled and isExtensionEnabled.
     */
    public static final String EXTENSION_FULL_ASCII = "full_ascii";

    /**
     * Decode tiny version of the symbology.
     * @deprecated
     */
    @Deprecated
    public static final String EXTENSION_TINY = "tiny";
    
    /**
     * Strip an additional leading zero for EAN_13 codes.
     */
    public static final String EXTENSION_REMOVE_LEADING_ZERO = "remove_leading_zero";

    /**
     * Don't perform checksum validation
     */
    public static final int CHECKSUM_NONE = Native.SC_CHECKSUM_NONE_get();
    /**
     * Validate using modulo 10
     */
    public static final int CHECKSUM_MOD_10 = Native.SC_CHECKSUM_MOD_10_get();
    /**
     * Validate using modulo 11
     */
    public static final int CHECKSUM_MOD_11 = Native.SC_CHECKSUM_MOD_11_get();
    /**
     * Validate using modulo 47
     */
    public static final int CHECKSUM_MOD_47 = Native.SC_CHECKSUM_MOD_47_get();
    /**
     * Validate using modulo 43
     */
    public static final int CHECKSUM_MOD_43 = Native.SC_CHECKSUM_MOD_43_get();
    /**
     * Validate using modulo 103
     */
    public static final int CHECKSUM_MOD_103 = Native.SC_CHECKSUM_MOD_103_get();
    /**
     * Validate using modulo 1010
     */
    public static final int CHECKSUM_MOD_1010 = Native.SC_CHECKSUM_MOD_1010_get();
    /**
     * Validate using modulo 1110
     */
    public static final int CHECKSUM_MOD_1110 = Native.SC_CHECKSUM_MOD_1110_get();
    /**
     * Validate using modulo 16
     */
    public static final int CHECKSUM_MOD_16 = Native.SC_CHECKSUM_MOD_16_get();

    /**
     * Takes its own native reference so the settings stay alive as long as this wrapper does. The
     * release below gives it back.
     */
    SymbologySettings(long handle) {
        super(handle);
        Native.sc_symbology_settings_retain(handle);
    }

    @Override
    protected void release(long handle) {
        // Balances the retain in the constructor; each wrapper holds exactly one reference.
        Native.sc_symbology_settings_release(handle);
    }

    /**
     * @return {@code true} when the symbology is enabled
     */
    public boolean isEnabled() {
        // The native call returns an int, and any positive value counts as enabled.
        return Native.sc_symbology_settings_is_enabled(handle) > 0;
    }

    /**
     * @return {@code true} when recognition of color inverted codes is enabled
     */
    public boolean isColorInvertedEnabled() {
        return Native.sc_symbology_settings_is_color_inverted_enabled(handle) > 0;
    }

    /**
     * Enable or disable the symbology.
     *
     * @param enabled {@code true} to enable the symbology, {@code false} to disable it
     */
    public void setEnabled(boolean enabled) {
        // Native flags are ints, so true is passed as 1 and false as 0.
        Native.sc_symbology_settings_set_enabled(handle, enabled ? 1 : 0);
    }

    /**
     * When enabled, the symbology also recognizes color inverted codes, in addition to non inverted codes.
     * When disabled, the symbology only recognizes non inverted codes.
     * @param enabled {@code true} or {@code false} to enable or disable inverted symbology recognition.
     */
    public void setColorInvertedEnabled(boolean enabled) {
        Native.sc_symbology_settings_set_color_inverted_enabled(handle, enabled ? 1 : 0);
    }

    /**
     * Enable or disable one of the symbology's extensions.
     *
     * @param extension  the name of the extension to enable or disable
     * @param enabled    {@code true} to enable the extension, {@code false} to disable it
     */
    public void setExtensionEnabled(String extension, boolean enabled) {
        Native.sc_symbology_settings_set_extension_enabled(handle, extension, enabled ? 1 : 0);
    }

    /**
     * Checks if an extension enabled.
     *
     * @param extension  the name of the extension
     * @return {@code true} if the extension is enabled
     */
    public boolean isExtensionEnabled(String extension) {
        return Native.sc_symbology_settings_is_extension_enabled(handle, extension) > 0;
    }

    /**
     * Gets checksums flags for checksums that are validated.
     *
     * @return checksum flags for checksums that are validated.
     */
    public int getChecksums() {
        return Native.sc_symbology_settings_get_checksums(handle);
    }

    /**
     * Sets the checksums that are validated.
     *
     * @param checksums  checksum flags for checksums that are validated.
     */
    public void setChecksums(int checksums) {
        Native.sc_symbology_settings_set_checksums(handle, checksums);
    }

    /**
     * @return the symbology handled by the settings.
     */
    public int getSymbology() {
        return Native.sc_symbology_settings_get_symbology(handle);
    }

    /** Get the list of active symbol counts
     * Each code can be comprised of multiple sub-codes (symbols).
     * When searching for a code of this symbology, only those codes are recognized that
     * comprise of one of the given allowed symbol counts.
     * 
     * @return active symbol counts
     */
    public short[] getActiveSymbolCounts() {
        // The length is read first so the byte buffer is sized exactly for the fill call. A length
        // of 0 yields an empty array.
        int length = Native.sc_symbology_settings_get_active_symbol_counts_length(handle);
        
        byte[] src = new byte[length];
        Native.sc_symbology_settings_fill_active_symbol_counts(handle, src);
        
        short[] dst = new short[length]; 
        
        for (int i = 0; i < dst.length; i++) {
            // Java cannot cast byte[] to short[], so each count is widened one by one.
            dst[i] = (short)src[i];
        }
        
        return dst;
    }
    
    /* Set the list of active symbol counts
     * @param counts the list of allowed symbol counts
     * @see getActiveSymbolCounts
     */
    public void setActiveSymbolCounts(short[] counts) {
        // The length is passed separately. A null array throws NullPointerException here, before
        // any native call.
        Native.sc_symbology_settings_set_active_symbol_counts2(handle, counts, counts.length);
    }
    
    /** Returns a list of the extensions that are enabled for this symbology.
    * Extensions are enabled with setExtensionEnabled(extension, true).
    * @return a list of extension names
    */
    public String[] getEnabledExtensions() { 
        ArrayList<String>result = new ArrayList<String>();
        
        // Declared outside the try so the finally block can free the native array even if reading
        // it throws.
        long it = 0;
        try {
            it = Native.sc_symbology_settings_get_enabled_extensions(handle);
            String s = Native.sc_string_array_get_at(it, 0);
            // The native array is read by index until it returns null, so an empty list adds
            // nothing.
            for (int i = 0; s != null; s = Native.sc_string_array_get_at(it, ++i)) {
                result.add(s);
            }

        } finally {
            Native.sc_string_array_free(it);
        }
        
        // Copies in list order, so names keep the order the native array gave them.
        String[] array = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            array[i] = result.get(i);
        }
        return array;
    }
}
