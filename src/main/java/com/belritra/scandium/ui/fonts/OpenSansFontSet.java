/*
 * A concrete font set whose assets follow the "opensans_<style>.ttf" naming, such as
 * opensans_regular.ttf.
 */
package com.belritra.scandium.ui.fonts;

import android.content.res.AssetManager;

public class OpenSansFontSet extends FontSet {
    public OpenSansFontSet(AssetManager assets) {
        super(assets);
    }

    @Override
    protected String getFamilyName() {
        return "opensans";
    }
}
