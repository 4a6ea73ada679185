/*
 * Options read by Gson; showBottomBar stays true unless the JSON sets it.
 */
package com.belritra.scandium.ui.dialog;

import com.google.gson.annotations.SerializedName;

public class BottomBarOptions {

    @SerializedName("showBottomBar")
    private boolean showBottomBar = true;

    public boolean isShowingBottomBar() {
        return showBottomBar;
    }
}
