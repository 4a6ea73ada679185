/*
 * Opens a cached task in TaskOverviewActivity, so tests can call the objects registered on the
 * task's web view directly. signIn registers the three services for binding, then logs in with a
 * password and runs sync. open seeds the cache with one task, an empty sdk.js and a minimal index
 * page, builds the activity and selects that task. answer then reads a callback's argument out of
 * the last script evaluated on the web view. All waiting is done by running the main looper by
 * hand.
 */
package com.belritra.scandium.ui2;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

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
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.ui.task.TaskFragment;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.util.UtilComponentHolder;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cached task opened from the task list of TaskOverviewActivity, as the app opens it; the page's
 * bridges are the objects registered on its web view, and their answers are the callback scripts
 * evaluated there.
 */
public class TaskPage {

    public final ActivityController<TaskOverviewActivity> controller;
    public final TaskOverviewActivity activity;
    public final TaskFragment fragment;
    public final WebView webView;
    public final File taskDir;

    /**
     * Assumes the fragment's view already exists, so it runs only after the task was selected and
     * the looper idled.
     */
    private TaskPage(ActivityController<TaskOverviewActivity> controller, TaskFragment fragment, File taskDir) {
        this.controller = controller;
        this.activity = controller.get();
        this.fragment = fragment;
        this.webView = (WebView) fragment.getView().findViewById(R.id.webview);
        this.taskDir = taskDir;
    }

    public static TaskPage open() throws Exception {
        DataService data = ScandiumApplication.applicationComponent.provideAppStorage().getDataService();
        // The id "1" must match the id passed to onTaskSelected below.
        Task task = new Task("1", "Goods receipt", "Scan incoming parcels", "3", false, null, null, "{}", null);
        data.getCacheManager().update(new Task[] { task });
        // Writes an empty sdk.js into the db store's directory, so that file exists when the task
        // page is built.
        FileUtils.writeStringToFile(new File(data.getDbStore().getDir(), "sdk.js"), "", StandardCharsets.UTF_8);
        File taskDir = data.getCacheManager().getTaskDir(task);
        // A minimal index.html gives the task directory a page to load.
        FileUtils.writeStringToFile(new File(taskDir, "index.html"), "<html><body></body></html>", StandardCharsets.UTF_8);

        ActivityController<TaskOverviewActivity> controller = Robolectric.buildActivity(TaskOverviewActivity.class).setup();
        // Selecting the task opens it in the fragment container, where the constructor finds it by
        // id.
        controller.get().onTaskSelected("1");
        idle();
        return new TaskPage(controller, (TaskFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container), taskDir);
    }

    /** Signs a new user in on the backend stand-in and syncs the customer's config, as the app's start does. */
    public static void signIn(BackendStandIn backend, String email) throws Exception {
        BelritraBootstrap app = ScandiumApplication.applicationComponent.provideAppStorage();
        // Android's part for the services a paired device starts: created, and a bind hands back the binder.
        Application context = RuntimeEnvironment.getApplication();
        // Each service is created and its binder returned for binds to that component. Unlike
        // hostServices in the overview tests, the service objects are not kept.
        for (Class<? extends Service> type : new Class[] {DeferredHttpService.class, DeferredFtpService.class, DataStorageService.class}) {
            Intent intent = new Intent(context, type);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), Robolectric.setupService(type).onBind(intent));
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        backend.addUser(email, "secret-password");
        // On success a DeviceAccess is stored, and on error the error itself, which the assertion
        // below then prints as its message.
        app.getSyncManager().loginWithPassword(email, "secret-password", new DeviceAccessService.DeviceAccessCallback() {
            @Override
            public void onSuccess(DeviceAccess deviceAccess) {
                result.set(deviceAccess);
            }

            @Override
            public void onError(DeviceAccessService.DeviceAccessError error, int errorCode) {
                result.set(error);
            }
        });
        idleUntil(() -> result.get() != null);
        // Anything other than a DeviceAccess fails here before sync is attempted.
        assertTrue(String.valueOf(result.get()), result.get() instanceof DeviceAccess);
        sync();
    }

    /** Downloads the customer's config and tasks as the app's start does. */
    public static void sync() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        ScandiumApplication.applicationComponent.provideAppStorage().getSyncService().downloadConfigAndTasks(new DownloadService.DownloadCallback() {
            @Override
            public void onSuccess() {
                result.set("synced");
            }

            @Override
            public void onFailure(JobsMonitor.Reason reason) {
                result.set(reason);
            }
        }, true, true);
        // Any failure reason stored instead of "synced" shows up as the actual value in the
        // assertion.
        idleUntil(() -> result.get() != null);
        assertEquals("synced", result.get());
    }

    /** The process-wide component holds the device's state; call it in @After. */
    public static void forget() {
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    @SuppressWarnings("unchecked")
    public <T> T bridge(String name) {
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** The argument the page's callback {@code key} got (empty for none), once the main looper ran. */
    public String answer(String key) {
        // Only the last evaluated script is inspected, so this must run before anything else is
        // evaluated on the web view.
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String head = "window.callbacks['" + key + "'];cb == undefined ? null : cb(";
        assertTrue("no callback " + key + " in " + script, script != null && script.contains(head));
        // Returns the text between the call head for the key and the last ")}), 0);". For key
        // "scan" and a script ending in cb("ok")}), 0);, the result is "ok" with its quotes; for
        // cb() it is empty. This throws StringIndexOutOfBoundsException if the closing text is
        // absent.
        return script.substring(script.indexOf(head) + head.length(), script.lastIndexOf(")}), 0);"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks first, then idles and sleeps 10 ms per round for up to 500 rounds, about 5
        // seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A condition that is still false fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
