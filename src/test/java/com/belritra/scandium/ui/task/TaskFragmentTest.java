/*
 * Opens tasks from TaskOverviewActivity on a device paired with BackendStandIn and checks the
 * loaded page, the JavaScript bridges, the page's control of the screen and the dev-server task.
 * setUp gets the backend and the app's storage and registers binders for the services a paired
 * device binds to. Each test then pairs by token and syncs config and tasks before open() selects
 * a task and returns its SystemWebView. Backend answers and callbacks arrive on other threads, so
 * await runs the main looper and sleeps until a condition holds or about ten seconds pass. The
 * static util component is cleared after each test so the next one builds its own.
 */
package com.belritra.scandium.ui.task;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.datastorage.DataStorageService;
import com.belritra.scandium.devtools.DevToolsBridge;
import com.belritra.scandium.filesystem.FileSystemBridge;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.ui.cordova.BaseWebView;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui2.UiApi;
import com.belritra.scandium.ui2.WebsiteApi;
import com.belritra.scandium.util.UtilComponentHolder;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.BackendStandIn;
import standin.devserver.DevServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A task opened from the overview of a paired device, against the backend stand-in (and the dev
 * server stand-in for the dev task).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    private BackendStandIn backend;
    /**
     * The application's storage, through which the tests pair, sync and reach the cached task
     * files.
     */
    private BelritraBootstrap app;
    /**
     * Built lazily by open(), or directly by the dev-task test before it changes settings in the
     * overview.
     */
    private TaskOverviewActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startOnce();
        app = ScandiumApplication.applicationComponent.provideAppStorage();
        // Android's part for the services a paired device starts: created, and a bind hands back the binder.
        Application context = RuntimeEnvironment.getApplication();
        // For each service class, Robolectric builds the service and the shadow application hands
        // back its onBind result to any bindService call with a matching intent.
        for (Class<? extends Service> type : new Class[] {DeferredHttpService.class, DeferredFtpService.class, DataStorageService.class}) {
            Intent intent = new Intent(context, type);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), Robolectric.setupService(type).onBind(intent));
        }
    }

    @After
    public void dropUtilComponent() {
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    @Test
    public void downloadsTheMissingFilesAndOpensTheTaskWithEveryBridge() throws Exception {
        pairAndSync();
        DataService data = app.getDataService();
        // Task 1 comes from the task list the sync just stored.
        Task task = data.getCacheManager().getTask("1");
        // A device with the task list but neither the SDK nor the task's files.
        FileUtils.forceDelete(data.getDbStore().getCachedSdk());
        data.getAssetStore().updateSdkVersion(null);
        FileUtils.deleteDirectory(data.getCacheManager().getTaskDir(task));
        backend.setTrialExpired(true);
        // The count is taken before the task opens so the check at the end measures only the
        // threads this screen added.
        int httpThreads = threadsNamed("HttpHandlerThread");

        final ShadowWebView shadow = shadowOf(open("1"));

        // The SDK came back, the task's files did not: the message offers a retry.
        await(() -> "The activity could not be downloaded.".equals(text(R.id.snackbar_text)));
        backend.setTrialExpired(false);
        // With the trial valid again, the snackbar's action repeats the download and the page
        // finally loads.
        activity.findViewById(R.id.snackbar_action).performClick();
        await(() -> shadow.getLastLoadedUrl() != null);

        assertTrue(shadow.getLastLoadedUrl().endsWith("/1/3/indexWithCordovaAndFixedScanKey1.html"));
        // The loaded URL is a file URL, so stripping the scheme gives the path of the written page
        // to read back.
        String page = FileUtils.readFileToString(new File(shadow.getLastLoadedUrl().substring("file://".length())), StandardCharsets.UTF_8);
        assertTrue(page.contains("PLATFORM_VERSION_BUILD_LABEL"));
        assertTrue(page.contains("window.sdk = {"));
        assertTrue(page.contains("window.buildConfig = "));
        assertTrue(page.contains("<h1>Goods receipt</h1>"));
        // Every listed name must be registered as a JavaScript interface on the web view.
        for (String name : new String[] {"Native_Net_Http", "Native_Net_Ftp", "Native_Storage", "Native_DB",
                "Native_Signature", "Native_Geocoder", "Native_FS", "Native_NetworkInfo", "Native_Annotation",
                "Native_Config", "Native_Ui_Website", "Native_Ui", "Native_Phone", "Native_Device", "Native",
                "Native_Scanner", "Native_BarcodeScanner", "Native_Camera", "Native_Geolocation", "Native_Map"}) {
            assertNotNull(name, shadow.getJavascriptInterface(name));
        }
        // One presenter and one set of bridges for the screen.
        assertEquals(httpThreads + 1, threadsNamed("HttpHandlerThread"));
    }

    @Test
    public void aBridgesAnswerIsEvaluatedAsTheCallbackInTheWebView() throws Exception {
        pairAndSync();
        final ShadowWebView shadow = shadowOf(open("1"));
        await(() -> shadow.getLastLoadedUrl() != null);

        // Called as the page calls it: the bridge object under its name, callback keys as strings.
        ((FileSystemBridge) shadow.getJavascriptInterface("Native_FS")).writeTemporaryFile("note.txt", "counted", "ok", "failed");
        // The bridge answers on another thread and its result reaches the page through evaluated
        // JavaScript.
        await(() -> shadow.getLastEvaluatedJavascript() != null);

        String script = shadow.getLastEvaluatedJavascript();
        // The answer looks up the callback under the key passed in and runs it from a zero-delay
        // setTimeout, with the written file's name at the end of the arguments.
        assertTrue(script, script.startsWith("setTimeout((function(){var cb = window.callbacks['ok'];"));
        assertTrue(script, script.endsWith("note.txt\")}), 0);"));
    }

    @Test
    public void thePageDrivesTitleBackProgressAndTheWebsiteInPlaceOfTheWebView() throws Exception {
        pairAndSync();
        final SystemWebView webView = open("1");
        final ShadowWebView shadow = shadowOf(webView);
        await(() -> shadow.getLastLoadedUrl() != null);
        // The progress indicator is the second child of the second child of the web view's
        // grandparent in this screen's layout.
        View progress = ((ViewGroup) ((ViewGroup) webView.getParent().getParent()).getChildAt(1)).getChildAt(1);
        assertEquals("Goods receipt", activity.getSupportActionBar().getTitle().toString());
        // The title comes from the task and the progress shows until the page reports it has
        // finished.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Calling onPageFinished directly plays the web view's part and hides the progress.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        UiApi ui = (UiApi) shadow.getJavascriptInterface("Native_Ui");
        ui.setTitle("Counting");
        await(() -> "Counting".equals(activity.getSupportActionBar().getTitle().toString()));
        assertEquals(View.GONE, progress.getVisibility());

        // With a back handler the page gets the back press and the task stays open.
        ui.onBack("back");
        activity.onBackPressed();
        await(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains("window.callbacks['back']"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TaskFragment);

        WebsiteApi website = (WebsiteApi) shadow.getJavascriptInterface("Native_Ui_Website");
        website.loadWebsite("http://localhost:8080/auth", "shown");
        // While a website is shown, the web view is hidden and the replacement container takes its
        // place; hiding the website reverses this.
        await(() -> webView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_view_replacement).getVisibility());
        website.hideWebsite();
        await(() -> webView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void devTaskLoadsFromTheDevServerReloadsAndSendsItsLog() throws Exception {
        final DevServerStandIn devServer = DevServerStandIn.startOnce();
        // The permission from the backend's config is what lets the overview offer local
        // development.
        backend.setConfig("permissions", "[\"access_local_development\"]");
        pairAndSync();

        // The developer enables local development in the overview and types this machine's address.
        activity = Robolectric.buildActivity(TaskOverviewActivity.class).setup().get();
        // The menu item opens a dialog whose text field takes the dev machine's address;
        // confirming stores it.
        shadowOf(activity).clickMenuItem(R.id.action_enable_local_dev);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("127.0.0.1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The user's services, the local log among them, read the address when they are built
        // again, as a changed config (here: a forced sync) rebuilds them.
        sync(true);

        final SystemWebView webView = open("0");
        final ShadowWebView shadow = shadowOf(webView);
        await(() -> shadow.getLastLoadDataWithBaseURL() != null);

        // The dev task is loaded as data with the dev server's page as base URL, so the page's
        // relative links resolve against that server.
        assertEquals("http://127.0.0.1:50893/index.html", shadow.getLastLoadDataWithBaseURL().baseUrl);
        String page = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("PLATFORM_VERSION_BUILD_LABEL"));
        assertTrue(page.contains("window.sdk = {"));
        assertTrue(page.contains("<h1>Dev task</h1>"));
        // The dev server had served the page twice by the time it was loaded.
        assertEquals("[GET /index.html, GET /index.html]", devServer.requests().toString());

        shadow.getWebViewClient().onPageFinished(webView, "http://127.0.0.1:50893/index.html");
        ((DevToolsBridge) shadow.getJavascriptInterface("Native_Dev")).reload();
        // reload makes the dev server serve the page a third time.
        await(() -> devServer.requests().size() == 3);
        // The dev server's pages may use Cordova's bridge, also after the reload.
        BaseWebView view = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "view");
        assertTrue(view.getPluginManager().shouldAllowBridgeAccess("http://127.0.0.1:50893/index.html"));

        // A console message from the page is forwarded to the dev server's log.
        shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage("counted 3", "", 1, ConsoleMessage.MessageLevel.LOG));
        await(() -> devServer.logLines().toString().contains("counted 3"));
    }

    /** Starts the overview and picks the task as a tap on its row does; returns the task's web view. */
    private SystemWebView open(String taskId) {
        // Reuses the overview the test already built, so settings made there stay in effect.
        if (activity == null) {
            activity = Robolectric.buildActivity(TaskOverviewActivity.class).setup().get();
        }
        // onTaskSelected is what a tap on the task's row calls; the idle lets the fragment
        // transaction run before the fragment is read.
        activity.onTaskSelected(taskId);
        shadowOf(Looper.getMainLooper()).idle();
        TaskFragment fragment = (TaskFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return (SystemWebView) fragment.getView().findViewById(R.id.webview);
    }

    private void pairAndSync() throws Exception {
        final AtomicReference<Object> paired = new AtomicReference<>();
        // Pairs with the backend's build token; either callback stores a non-null value, success
        // or error, so the await below ends on both.
        app.getSyncManager().loginWithToken(backend.getBuildToken(), new DeviceAccessService.DeviceAccessCallback() {
            @Override
            public void onSuccess(DeviceAccess deviceAccess) {
                paired.set(deviceAccess);
            }

            @Override
            public void onError(DeviceAccessService.DeviceAccessError error, int errorCode) {
                paired.set(error);
            }
        });
        await(() -> paired.get() != null);
        // Pairing alone leaves the task list empty; the sync fetches config and tasks.
        sync(false);
    }

    private void sync(boolean force) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        app.getSyncService().downloadConfigAndTasks(new DownloadService.DownloadCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure(JobsMonitor.Reason reason) {
                result.set(reason);
            }
        }, true, force);
        // Any failure reason fails the assertion with that reason as the value shown.
        await(() -> result.get() != null);
        assertEquals("success", result.get());
    }

    private String text(int id) {
        TextView view = (TextView) activity.findViewById(id);
        // null when the view is not on screen, as with a snackbar not yet shown, so callers can
        // poll it.
        return view == null ? null : view.getText().toString();
    }

    private static int threadsNamed(String name) {
        int count = 0;
        // Counts live threads by exact name across the whole JVM.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().equals(name) ? 1 : 0;
        }
        return count;
    }

    /** Runs the main looper until the condition holds; OkHttp and the servers answer on their own threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idling and a 10 ms sleep; a final idle and check then fail the test
        // with "timed out" if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }
}
