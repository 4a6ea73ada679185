/*
 * Listens for config changes from the asset store and turns each one into a new ThemeColors
 * snapshot on the main thread, handed to a single ThemeListener. register subscribes and at once
 * delivers a theme for the current config; unregister stops further updates. Each snapshot is
 * built from the previous one, so a listener can use hasFlag to see what changed.
 */
package com.belritra.scandium.ui.theme;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.config.ConfigStore;

import javax.inject.Inject;

public class ThemePresenter implements ConfigStore.ConfigListener {
    private final BelritraBootstrap sessionManager;

    private ThemeListener listener;
    private ThemeColors theme = null;

    @Inject
    public ThemePresenter(@NonNull BelritraBootstrap sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Set the listener before register to receive the initial theme; a listener set later waits
     * for the next config change.
     */
    public synchronized void setListener(@NonNull ThemeListener listener) {
        this.listener = listener;
    }

    public void register() {
        sessionManager.getDataService().getAssetStore().addListener(this);
        onConfigChanged(sessionManager.getDataService().getAssetStore());
    }

    public void unregister() {
        sessionManager.getDataService().getAssetStore().removeListener(this);
    }

    @Override
    public void onConfigChanged(final ConfigStore configStore) {
        // Downloads report config changes on their network threads; the screens take the theme on
        // the UI thread, in the order of their other updates.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onConfigChanged(configStore);
                }
            });
            return;
        }
        // Passing the previous snapshot lets the new one mark only the colors that differ. On the
        // first call it is null, so every color is marked.
        theme = new ThemeColors(theme);
        if (listener != null) {
            listener.onDataChanged(theme);
        }
    }

    public interface ThemeListener {
        void onDataChanged(ThemeColors theme);
    }
}
