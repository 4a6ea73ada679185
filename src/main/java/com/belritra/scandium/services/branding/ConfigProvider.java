/*
 * Reads branding from the device configuration asset store reached through the injected
 * BelritraBootstrap, returning colors wrapped in DeviceColors and the logo as a file URL. The
 * constructor injects itself through ScandiumApplication.applicationComponent, so that component
 * must exist before any instance is created.
 */
package com.belritra.scandium.services.branding;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.config.ConfigStore;
import com.belritra.scandium.backend.dto.DeviceConfig;

import java.io.File;

import javax.inject.Inject;

public class ConfigProvider {

    /**
     * Package-private, so ConfigInjector in the same package can assign it.
     */
    @Inject BelritraBootstrap deviceInjector;

    public ConfigProvider(){
        ScandiumApplication.applicationComponent.inject(this);
    }

    public DeviceColors loadColors() {
        DeviceConfig.Color colors = deviceInjector.getDataService().getAssetStore().getAppColor();
        return new DeviceColors(colors);
    }

    public String getLogoUrl() {
        ConfigStore store = deviceInjector.getDataService().getAssetStore();
        return store.getConfig().getLogo() != null
                       ? ("file://" + new File(store.getDir(), store.getConfig().getLogo()).getAbsolutePath())
                       : null;
    }
}
