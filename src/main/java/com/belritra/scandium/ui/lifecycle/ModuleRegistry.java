/*
 * Holds the native bridge modules offered to web content, each under one or more names, and fans
 * lifecycle and key events out to them. Builder decides from the providers it was given which
 * modules exist. Each addModule call also files the module into the lifecycle and back-key lists
 * by the interfaces it implements, and into a map keyed by its exact class. Lifecycle calls reach
 * every Lifecycle module in the order added, while dispatchUp and dispatchBack stop at the first
 * BackHandler that returns true.
 */
package com.belritra.scandium.ui.lifecycle;

import android.content.Context;

import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.BackHandler;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.bridge.annotation.AnnotationBridge;
import com.belritra.scandium.bridge.camera.CameraBridge;
import com.belritra.scandium.bridge.config.ConfigBridge;
import com.belritra.scandium.bridge.database.DatabaseBridge;
import com.belritra.scandium.api.NetworkInfoBridge;
import com.belritra.scandium.api.ftp.FtpBridge;
import com.belritra.scandium.deviceinfo.DeviceInfoBridge;
import com.belritra.scandium.devtools.DevToolsBridge;
import com.belritra.scandium.devtools.DevToolsHost;
import com.belritra.scandium.filesystem.FileSystemBridge;
import com.belritra.scandium.geolocation.GeocoderBridge;
import com.belritra.scandium.geolocation.GeolocationBridge;
import com.belritra.scandium.geolocation.NativeMapBridge;
import com.belritra.scandium.http.bridge.NativeHttpApi;
import com.belritra.scandium.javascript.NativeApi;
import com.belritra.scandium.scanner.ScannerApi;
import com.belritra.scandium.services.permission.PermissionRequest.PermissionProvider;
import com.belritra.scandium.signature.SignatureApi;
import com.belritra.scandium.storage.StorageApi;
import com.belritra.scandium.ui2.UiApi;
import com.belritra.scandium.ui2.UiBridge;
import com.belritra.scandium.ui2.WebsiteApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleRegistry implements Iterable<ModuleRegistry.Entry> {

    /**
     * Links one module to the names array passed to addModule.
     */
    public class Entry {
        private BaseBridge module;
        private String[] names;

        public Entry(BaseBridge module, String[] names) {
            this.module = module;
            this.names = names;
        }

        public BaseBridge getModule() {
            return module;
        }

        public String[] getNames() {
            return names;
        }
    }

    /**
     * Registration order, which is also the iteration order and the order resetModules uses.
     */
    private final List<Entry> modules = new ArrayList<>();
    private final List<Lifecycle> lifecycleListeners = new ArrayList<>();
    private final List<BackHandler> keyListeners = new ArrayList<>();
    /**
     * Keyed by the module's runtime class, so a second module of the same class is rejected, while
     * a subclass counts as a different key.
     */
    private final Map<Class<? extends BaseBridge>, Entry> modulesByClass = new HashMap<>();

    /**
     * Every provider is optional and starts null; build skips each module whose providers are
     * missing.
     */
    public static class Builder {
        private final Context context;
        private BridgeHost core = null;
        private UiBridge uiProvider = null;
        private DevToolsHost devProvider = null;
        private WindowController windowHost = null;
        private ActivityHost activityHost = null;
        private ViewManager websiteProvider = null;
        private PermissionProvider scannerProvider = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCore(BridgeHost core) {
            this.core = core;
            return this;
        }

        public Builder setUiProvider(UiBridge uiProvider) {
            this.uiProvider = uiProvider;
            return this;
        }

        public Builder setDevProvider(DevToolsHost devProvider) {
            this.devProvider = devProvider;
            return this;
        }

        public Builder setWindowHost(WindowController windowHost) {
            this.windowHost = windowHost;
            return this;
        }

        public Builder setActivityHost(ActivityHost activityHost) {
            this.activityHost = activityHost;
            return this;
        }

        public Builder setWebsiteProvider(ViewManager websiteProvider) {
            this.websiteProvider = websiteProvider;
            return this;
        }

        public Builder setScannerProvider(PermissionProvider scannerProvider) {
            this.scannerProvider = scannerProvider;
            return this;
        }

        public ModuleRegistry build() {
            ModuleRegistry registry = new ModuleRegistry();

            // Without both a context and a core, build returns an empty registry.
            if (context != null && core != null) {
                registry.addModule(new NativeHttpApi(context, core), "Native_Net_Http");
                registry.addModule(new FtpBridge(context, core), "Native_Net_Ftp");
                registry.addModule(new StorageApi(context, core), "Native_Storage");
                registry.addModule(new DatabaseBridge(context, core), "Native_DB");
                registry.addModule(new SignatureApi(context, core), "Native_Signature");
                registry.addModule(new GeocoderBridge(context, core), "Native_Geocoder");
                registry.addModule(new FileSystemBridge(context, core), "Native_FS");
                registry.addModule(new NetworkInfoBridge(context, core), "Native_NetworkInfo");

                registry.addModule(new AnnotationBridge(context, core), "Native_Annotation");
                registry.addModule(new ConfigBridge(core), "Native_Config");

                // The UI modules need uiProvider; the website module also needs websiteProvider,
                // and UiApi needs both the activity host and the window host.
                if (uiProvider != null) {
                    if (websiteProvider != null) {
                        registry.addModule(new WebsiteApi(context, uiProvider, websiteProvider), "Native_Ui_Website");
                    }

                    if (activityHost != null && windowHost != null) {
                        registry.addModule(new UiApi(context, uiProvider, activityHost, windowHost), "Native_Ui");
                    }
                }

                if (devProvider != null) {
                    registry.addModule(new DevToolsBridge(devProvider), "Native_Dev");
                }

                if (windowHost != null) {
                    // One DeviceInfoBridge is registered under two names and is also passed into
                    // NativeApi, so both use the same instance.
                    DeviceInfoBridge deviceInfo = new DeviceInfoBridge(context, core, windowHost);
                    registry.addModule(deviceInfo, "Native_Phone", "Native_Device");

                    if (activityHost != null) {
                        registry.addModule(new NativeApi(context, core, activityHost, deviceInfo), "Native");
                    }

                    if (websiteProvider != null && scannerProvider != null) {
                        registry.addModule(new ScannerApi(context, core, windowHost, websiteProvider, scannerProvider), "Native_Scanner", "Native_BarcodeScanner");
                    }
                }

                // Camera and geolocation need only the scanner provider; the map module also needs
                // the website provider and the activity host.
                if (scannerProvider != null) {
                    registry.addModule(new CameraBridge(context, core, scannerProvider), "Native_Camera");
                    registry.addModule(new GeolocationBridge(context, core, scannerProvider), "Native_Geolocation");
                    if (websiteProvider != null && activityHost != null) {
                        registry.addModule(new NativeMapBridge(context, core, activityHost, websiteProvider, scannerProvider), "Native_Map");
                    }
                }
            }


            // For example, with only context, core and windowHost set, the registry holds the ten
            // core modules plus DeviceInfoBridge, eleven entries in all.
            return registry;
        }
    }

    /**
     * Private, so a registry comes only from Builder.build.
     */
    private ModuleRegistry() {}

    /**
     * start, resume, pause, stop and destroy each call the same-named method on every Lifecycle
     * module in registration order; an exception from one stops the rest.
     */
    public void start() {
        for (Lifecycle listener : lifecycleListeners) {
            listener.onStart();
        }
    }

    public void resume() {
        for (Lifecycle listener : lifecycleListeners) {
            listener.onResume();
        }
    }

    public void pause() {
        for (Lifecycle listener : lifecycleListeners) {
            listener.onPause();
        }
    }

    public void stop() {
        for (Lifecycle listener : lifecycleListeners) {
            listener.onStop();
        }
    }

    public void destroy() {
        for (Lifecycle listener : lifecycleListeners) {
            listener.onDestroy();
        }
    }

    /**
     * Calls reset on every registered module, whether or not it is a Lifecycle.
     */
    public void resetModules() {
        for (Entry module : modules) {
            module.getModule().reset();
        }
    }

    /**
     * The first BackHandler whose onUp returns true ends the loop with true; false means no module
     * took the event, which includes having none registered.
     */
    public boolean dispatchUp() {
        for (BackHandler listener : keyListeners) {
            if (listener.onUp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same first-wins rule as dispatchUp, using onBack.
     */
    public boolean dispatchBack() {
        for (BackHandler listener : keyListeners) {
            if (listener.onBack()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up by exact class: the result is null when no module of that class is registered, and
     * a subclass instance is not found by its parent class.
     */
    public Entry getModule(Class<? extends BaseBridge> clazz) {
        return modulesByClass.get(clazz);
    }

    /**
     * module must be non-null because its class is read. A duplicate class throws
     * IllegalArgumentException before any list changes. Because ArrayList.add returns true, every
     * call that does not throw returns true, and the module goes into each list that fits it.
     */
    public boolean addModule(BaseBridge module, String... names) {
        Entry entry = new Entry(module, names);
        if (modulesByClass.containsKey(module.getClass())) {
            throw new IllegalArgumentException();
        }

        boolean added = modules.add(entry);
        if (added) {
            // A module that implements both interfaces joins both lists.
            if (module instanceof Lifecycle) {
                lifecycleListeners.add((Lifecycle) module);
            }

            if (module instanceof BackHandler) {
                keyListeners.add((BackHandler) module);
            }

            modulesByClass.put(module.getClass(), entry);
        }

        return added;
    }

    @Override
    public Iterator<Entry> iterator() {
        return modules.iterator();
    }

}
