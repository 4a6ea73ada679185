/*
 * Declares onBack and onUp handlers, each returning a boolean result.
 */
package com.belritra.scandium.bridge;

public interface BackHandler {
    boolean onBack();

    boolean onUp();
}
