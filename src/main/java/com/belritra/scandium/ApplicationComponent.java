/*
 * Declares the application-wide object graph: it draws bindings from the util component and the
 * services, core and app-info modules, exposes selected objects through its provide methods, and
 * fills @Inject fields of the listed classes through the inject overloads. The application class
 * builds it once in onCreate and keeps it in a static field.
 */
package com.belritra.scandium;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.filesystem.FileSystemBridge;
import com.belritra.scandium.push.PushNotificationsReceiver;
import com.belritra.scandium.services.DeviceAccessDependentServiceManager;
import com.belritra.scandium.services.UriOpener;
import com.belritra.scandium.services.camera.CameraPresenter;
import com.belritra.scandium.services.branding.ConfigProvider;
import com.belritra.scandium.services.device.DeviceService;
import com.belritra.scandium.services.scanner.ScannerService;
import com.belritra.scandium.ui.theme.ThemeColors;
import com.belritra.scandium.ui.taskoverview.footer.RequestItemViewModel;
import com.belritra.scandium.util.UtilComponent;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;
import com.belritra.scandium.network.BroadcastNetworkMonitor;

import dagger.Component;

import javax.inject.Named;

@Component(dependencies = UtilComponent.class, modules = {
        ServicesModule.class,
        CoreModule.class,
        AppInfoModule.class})
public interface ApplicationComponent {

    Gson provideGson();

    AppInfo provideAppInfo();

    CrashReporter provideCrashReporter();

    // The "application" qualifier must match the one the modules ask for; without it this binding
    // would not satisfy their Context parameters.
    @Named("application")
    Context provideApplicationContext();

    BelritraBootstrap provideAppStorage();

    DevicePreferences provideSettingsStore();

    EventReporter provideAnalytics();

    // Returns a BroadcastNetworkMonitor, bound through ServicesModule.provideTaskStore.
    BroadcastNetworkMonitor provideTaskStore();

    ScreenMetrics provideRequestFactory();

    ResourceProvider provideNetworkConfig();

    // Each inject overload fills the @Inject members of an instance created elsewhere, so the
    // object must exist first, as the application does with itself in onCreate.
    void inject(ConfigProvider configProvider);

    void inject(ScandiumApplication app);

    void inject(UriOpener uriOpener);

    void inject(CameraPresenter cameraPresenter);

    void inject(ScannerService scannerService);

    void inject(ThemeColors themeColors);

    void inject(RequestItemViewModel viewModel);

    void inject(FileSystemBridge fileSystemBridge);

    void inject(PushNotificationsReceiver pushNotificationsReceiver);

    void inject(DeviceService deviceService);

    void inject(DeviceAccessDependentServiceManager serviceManager);
}
