/*
 * Declares showing and hiding the keyboard for a view, adding and clearing window flags, and
 * setting soft input mode.
 */
package com.belritra.scandium.bridge;

import android.view.View;

public interface WindowController {
    void showKeyboardForView(View view);

    void hideKeyboardForView(View view);

    void addWindowFlags(int flags);

    void clearWindowFlags(int flags);

    void setSoftInputMode(int mode);
}
