package com.belritra.scandium.bridge.database;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.datastorage.DataStorageBinder;
import com.belritra.scandium.datastorage.DataStorageService;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.ui.taskoverview.DbStatusViewModel;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivityTest;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;
import com.belritra.scandium.util.UtilComponentHolder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native_DB and the storage service as the app starts them, after the device paired and took the
 * customer's config. With the stand-in's config as it is (no storage objects) the service runs
 * without a database, so nothing here opens Couchbase Lite, whose SQLite library exists for x86
 * only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DatabaseBridgeTest.Page.class)
public class DatabaseBridgeTest {

    /** The web view keeps every script the app evaluates in it. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            synchronized (scripts) {
                scripts.add(script);
            }
            super.evaluateJavascript(script, callback);
        }
    }

    /** The task overview after pairing, with the storage service the app started. */
    static class Device {
        final BackendStandIn backend;
        TaskOverviewActivity activity;
        ServiceController<DataStorageService> storage;

        Device(BackendStandIn backend, String services) throws Exception {
            this.backend = backend;
            if (services != null) {
                backend.setConfig("services", services);
            }
            synchronized (Page.scripts) {
                Page.scripts.clear();
            }
            TaskOverviewActivityTest.pairAndSync(backend, ScandiumApplication.applicationComponent.provideAppStorage());

            // The host's part: the managed services exist and hand out their binders; the storage
            // service is started with the intent the app starts it with.
            Application context = RuntimeEnvironment.getApplication();
            for (Class<? extends Service> type : new Class[] {DeferredHttpService.class, DeferredFtpService.class}) {
                Intent intent = new Intent(context, type);
                shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type),
                        Robolectric.setupService(type).onBind(intent));
            }
            storage = Robolectric.buildService(DataStorageService.class).create();
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, DataStorageService.class),
                    new ComponentName(context, DataStorageService.class), new DataStorageBinder(storage.get()));
            activity = Robolectric.buildActivity(TaskOverviewActivity.class).setup().get();
            deliverStorageStart();
        }

        /** Hands the service the last start intent the app sent it. */
        void deliverStorageStart() {
            Intent started = null;
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(DataStorageService.class.getName())) {
                    started = next;
                }
            }
            assertNotNull("storage service not started", started);
            storage.withIntent(started).startCommand(0, 1);
        }

        DatabaseBridge openTask() throws Exception {
            TaskOverviewViewModel viewModel = ReflectionHelpers.getField(activity, "viewModel");
            viewModel.openTask(ScandiumApplication.applicationComponent.provideAppStorage().getDataService().getCacheManager().getTask("1"), false);
            idleUntil(() -> activity.findViewById(R.id.webview) != null);
            DatabaseBridge db = (DatabaseBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Native_DB");
            assertNotNull(db);
            return db;
        }

        DbStatusViewModel showDbStatus() throws Exception {
            TaskOverviewViewModel viewModel = ReflectionHelpers.getField(activity, "viewModel");
            viewModel.showDbStatus();
            idle(100);
            return ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(
                    activity.getSupportFragmentManager().getFragments().size() - 1), "viewModel");
        }
    }

    @After
    public void dropUtilComponent() {
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    @Test
    public void refusesBadInputBeforeTheDatabase() throws Exception {
        DatabaseBridge db = new Device(BackendStandIn.startOnce(), null).openTask();
        db.find("item", "{\"name\": ", "{}", "found", "e1");
        db.count("item", "{\"name\": \"Bolt\"}", "counted", "e2");
        db.insert("item", "[1", "inserted", "e3");
        db.update("item", "some-id", "not json", "updated", "e4");
        db.insert("", "{\"name\": \"Bolt\"}", "inserted", "e5");
        db.getSyncState("PULL", "state");
        assertEquals("\"Query is corrupted\"", answer("e1"));
        assertEquals("\"Query is corrupted\"", answer("e2"));
        assertEquals("\"Couldn't process because object is corrupted\"", answer("e3"));
        assertEquals("\"Couldn't process because object is corrupted\"", answer("e4"));
        assertEquals("\"Couldn't insert document. Type mismatch.\"", answer("e5"));
        assertEquals("{\"state\":\"STOPPED\",\"direction\":\"PULL\"}", answer("state"));
    }

    @Test
    public void showsASyncErrorWhenExternalStorageCantBeRead() throws Exception {
        Device device = new Device(BackendStandIn.startOnce(), null);
        DbStatusViewModel status = device.showDbStatus();
        // Without the storage permission the log folder can't be listed.
        FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory(), "BelritraFlow"), "", "UTF-8");

        // What the storage service's worker reports when a replication fails.
        device.storage.get().onError(new IOException("Connection refused"), "PUSH");
        idle(100);
        assertTrue(status.changesText.get(), status.changesText.get().endsWith("Push failed (Connection refused)\n"));
        assertTrue(FileUtils.readFileToString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/datastorage.json"), "UTF-8")
                .contains("\"event\":\"ERROR_NETWORK_GENERAL\""));
    }

    /** The value the app handed to the page's callback under this key. */
    static String answer(String key) throws InterruptedException {
        String marker = "callbacks['" + key + "'];cb == undefined ? null : cb(";
        idleUntil(() -> script(marker) != null);
        String script = script(marker);
        return script.substring(script.indexOf(marker) + marker.length(), script.lastIndexOf(")})"));
    }

    static String script(String marker) {
        synchronized (Page.scripts) {
            for (int i = Page.scripts.size() - 1; i >= 0; i--) {
                if (Page.scripts.get(i).contains(marker)) {
                    return Page.scripts.get(i);
                }
            }
        }
        return null;
    }

    static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
