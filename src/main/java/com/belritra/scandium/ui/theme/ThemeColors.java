/*
 * An immutable snapshot of the app's ten theme colors, plus a bit mask of which colors differ from
 * a previous snapshot. The constructor injects its dependencies and loads colors from the asset
 * store's device config, or from the app's color resources when there is no config. It then
 * compares each color with the prior snapshot; a null prior marks every color as changed.
 * Consumers read colors with getColor and use hasFlag to redraw only what changed.
 */
package com.belritra.scandium.ui.theme;

import android.graphics.Color;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.logging.ResourceProvider;

import java.util.HashMap;

import javax.inject.Inject;

public class ThemeColors {

    /**
     * Each key is a distinct single bit, from 1<<0 for PRIMARY_DARK to 1<<9 for PRIMARY, so keys
     * can be OR'ed into changedFlags and tested together.
     */
    public static final int PRIMARY = 0x1 << 9;
    public static final int PRIMARY_DARK = 0x1;
    public static final int PRIMARY_TEXT = 0x1 << 1;
    public static final int HEADER_TEXT = 0x1 << 2;
    public static final int ACCENT = 0x1 << 3;
    public static final int BACKGROUND = 0x1 << 4;

    public static final int PRIMARY_ACTION = 0x1 << 5;
    public static final int PRIMARY_ACTION_TEXT = 0x1 << 6;
    public static final int SECONDARY_ACTION = 0x1 << 7;
    public static final int SECONDARY_ACTION_TEXT = 0x1 << 8;

    /**
     * The change scan in the constructor walks only this array, so a new key must be added here to
     * be tracked.
     */
    private static int[] FLAGS = {
            PRIMARY, PRIMARY_DARK, PRIMARY_TEXT, HEADER_TEXT, ACCENT,
            BACKGROUND, PRIMARY_ACTION, PRIMARY_ACTION_TEXT, SECONDARY_ACTION, SECONDARY_ACTION_TEXT
    };

    @Inject
    ResourceProvider resources;
    @Inject
    BelritraBootstrap session;

    private final HashMap<Integer, Integer> colors;
    private long changedFlags;

    public ThemeColors(ThemeColors prev) {
        colors = new HashMap<Integer, Integer>();

        // Injection must come before loadColors, which reads both session and resources.
        ScandiumApplication.applicationComponent.inject(this);

        loadColors();

        changedFlags = 0;
        if (prev == null) {
            for (int flag : FLAGS) {
                changedFlags |= flag;
            }
        } else {
            for (int flag : FLAGS) {
                if (getColor(flag) != prev.getColor(flag)) {
                    changedFlags |= flag;
                }
            }
        }
    }

    private void loadColors() {
        DeviceConfig.Color colorConfig = session.getDataService().getAssetStore().getAppColor();
        // With a config present, all ten colors come from it; without one, all ten come from
        // resources, never a mix. Color.parseColor throws IllegalArgumentException on an
        // unparseable string, and the exception leaves the constructor.
        if (colorConfig != null) {
            colors.put(PRIMARY, Color.parseColor(colorConfig.getPrimary()));
            colors.put(PRIMARY_DARK, Color.parseColor(colorConfig.getPrimaryDark()));
            colors.put(PRIMARY_TEXT, Color.parseColor(colorConfig.getPrimaryText()));
            colors.put(HEADER_TEXT, Color.parseColor(colorConfig.getHeaderText()));
            colors.put(ACCENT, Color.parseColor(colorConfig.getAccent()));
            colors.put(PRIMARY_ACTION, Color.parseColor(colorConfig.getPrimaryAction()));
            colors.put(PRIMARY_ACTION_TEXT, Color.parseColor(colorConfig.getPrimaryActionText()));
            colors.put(SECONDARY_ACTION, Color.parseColor(colorConfig.getSecondaryAction()));
            colors.put(SECONDARY_ACTION_TEXT, Color.parseColor(colorConfig.getSecondaryActionText()));
            colors.put(BACKGROUND, Color.parseColor(colorConfig.getBackground()));
        } else {
            colors.put(PRIMARY, resources.getColor(R.color.primary));
            colors.put(PRIMARY_DARK, resources.getColor(R.color.primary_dark));
            colors.put(PRIMARY_TEXT, resources.getColor(R.color.primary_text));
            colors.put(HEADER_TEXT, resources.getColor(R.color.header_text));
            colors.put(ACCENT, resources.getColor(R.color.accent));
            colors.put(PRIMARY_ACTION, resources.getColor(R.color.primary_action));
            colors.put(PRIMARY_ACTION_TEXT, resources.getColor(R.color.primary_action_text));
            colors.put(SECONDARY_ACTION, resources.getColor(R.color.secondary_action));
            colors.put(SECONDARY_ACTION_TEXT, resources.getColor(R.color.secondary_action_text));
            colors.put(BACKGROUND, resources.getColor(R.color.background));
        }
    }

    public int getColor(int color) {
        // The stored Integer is unboxed, so a key outside the ten constants finds null and throws
        // NullPointerException.
        return colors.get(color);
    }

    /**
     * Takes a mask of several keys and is true if any of them changed. For example,
     * hasFlag(PRIMARY | ACCENT) with only ACCENT changed tests 1<<3 against the mask and returns
     * true.
     */
    public boolean hasFlag(long flag) {
        return (changedFlags & flag) != 0;
    }
}
