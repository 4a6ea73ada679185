/*
 * Maps a scan mode name to 1 for text, 2 for code or 3 for code_and_text; any other value, null
 * included, throws IllegalArgumentException.
 */
package com.belritra.engine;

public class ScanModeParser {
    public static int parseMode(String mode) {
        if ("text".equals(mode)) {
            return 1;
        } else if ("code".equals(mode)) {
            return 2;
        } else if ("code_and_text".equals(mode)) {
            return 3;
        } else {
            throw new IllegalArgumentException("Unknown mode: " + mode);
        }
    }

}
