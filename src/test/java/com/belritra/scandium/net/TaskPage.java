/*
 * Builds, for one Robolectric test, a task page the way the app opens one: it clears the static
 * state of the deferred HTTP and FTP workers, binds the given services, stores one task with an
 * empty sdk.js and a minimal index.html, then starts TaskOverviewActivity and opens the task
 * through its view model. Tests take JavaScript interfaces from the resulting web view with
 * bridge(), call them, and read their answers with await(), which runs the main looper and
 * collects each script the web view evaluates. close() is called at the end so the activity and
 * services are destroyed.
 */
package com.belritra.scandium.net;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpWorker;
import com.belritra.scandium.net.http.deferred.DeferredHttpWorker;
import com.belritra.scandium.ui.navigation.FragmentStateActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;
import com.belritra.scandium.util.UtilComponentHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A downloaded task opened from the task overview as the app opens it, seen from its page: the
 * bridges registered on its web view and the callbacks they evaluate there. The given services
 * answer the binds of the app's clients, as Android creates and binds them.
 */
public class TaskPage {

    /**
     * Controllers of the bound services, kept so close() can destroy them.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final ActivityController<TaskOverviewActivity> controller;
    private final SystemWebView webView;
    /**
     * Scripts evaluated on the web view that no await() has matched yet; a matched script is
     * removed, so each callback is returned only once.
     */
    private final List<String> scripts = new ArrayList<>();
    /**
     * The last script seen; keepScript() compares against it by identity.
     */
    private String lastScript;

    @SafeVarargs
    public TaskPage(Class<? extends Service>... boundServices) throws Exception {
        // One app process per test: deferred workers that an earlier test left are dropped.
        ReflectionHelpers.setStaticField(DeferredHttpWorker.class, "instance", null);
        ReflectionHelpers.setStaticField(DeferredHttpWorker.class, "clientRelays", new HashMap<>());
        ReflectionHelpers.setStaticField(DeferredFtpWorker.class, "instance", null);
        ReflectionHelpers.setStaticField(DeferredFtpWorker.class, "ownerRelays", new HashMap<>());
        // The device's clock reads the wall time, as the app's own times (new Date()) do.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Application app = RuntimeEnvironment.getApplication();
        // Each service is created now, and its onBind result is registered for its intent, so a
        // bindService for that intent gets this instance's binder. With no classes given, nothing
        // is bound.
        for (Class<? extends Service> serviceClass : boundServices) {
            Intent intent = new Intent(app, serviceClass);
            ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, intent).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, serviceClass), service.get().onBind(intent));
            services.add(service);
        }

        DataService data = ScandiumApplication.applicationComponent.provideAppStorage().getDataService();
        Task task = new Task("1", "Inventory", "Counts stock", "3", false, null, null, "{}", null);
        // The task is stored in the cache before the overview activity is built, and its directory
        // is then given an index.html for the web view to load.
        data.getCacheManager().update(new Task[] { task });
        FileUtils.writeStringToFile(new File(data.getDbStore().getDir(), "sdk.js"), "", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(data.getCacheManager().getTaskDir(task), "index.html"), "<html><body></body></html>", StandardCharsets.UTF_8);

        controller = Robolectric.buildActivity(TaskOverviewActivity.class).setup();
        // viewModel is declared on FragmentStateActivity, not on TaskOverviewActivity, so the
        // field is looked up on that class and made accessible.
        Field field = FragmentStateActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        TaskOverviewViewModel viewModel = (TaskOverviewViewModel) field.get(controller.get());
        viewModel.openTask(task, false);
        // The main looper is idled after openTask and before the lookup, so work it posted has run
        // by the time the fragment's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = (SystemWebView) viewModel.getTaskFragment().getView().findViewById(com.belritra.scandium.R.id.webview);
    }

    @SuppressWarnings("unchecked")
    public <T> T bridge(String name) {
        // Returns the object registered under name, cast without a check to the caller's type; a
        // wrong type fails at the caller's assignment.
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** Waits for the callback under key and returns its argument (JsonNull when there is none). */
    public JsonElement await(String key) throws InterruptedException {
        // This is the start of the script a callback is evaluated with; what follows it, up to the
        // last ')}), 0);', is the callback's argument.
        String prefix = "var cb = window.callbacks['" + key + "'];cb == undefined ? null : cb(";
        // 20_000_000_000 ns is a limit of 20 seconds.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < deadline) {
            pump();
            // Kept scripts are searched in the order they arrived, so the earliest callback under
            // key is taken, and callbacks under other keys stay for later awaits.
            for (Iterator<String> it = scripts.iterator(); it.hasNext(); ) {
                String script = it.next();
                int start = script.indexOf(prefix);
                if (start >= 0) {
                    it.remove();
                    // Example: a script with the prefix followed by {"code":200})}), 0); yields
                    // {"code":200}. Because lastIndexOf is used, a ')}), 0);' inside the argument
                    // stays part of it.
                    String argument = script.substring(start + prefix.length(), script.lastIndexOf(")}), 0);"));
                    // A call with no argument leaves an empty string, which is returned as
                    // JsonNull.
                    return argument.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(argument);
                }
            }
            // The short sleep lets other threads, such as the HTTP server's, make progress before
            // the looper is pumped again.
            Thread.sleep(20);
        }
        // The error lists the scripts still kept, which shows which callbacks did arrive.
        throw new AssertionError("no callback " + key + " in " + scripts);
    }

    /** Runs the main thread's due tasks, keeps every script they evaluate and lets the clock go on. */
    private void pump() {
        // The device clock is reset to wall time on each pump, so delays posted against
        // SystemClock come due as real time passes, such as a one-second retry interval.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        keepScript();
        // Tasks run one at a time with a check after each, because the shadow web view reports
        // only its last evaluated script and a later evaluation would hide an earlier one.
        while (!looper.isIdle()) {
            looper.runOneTask();
            keepScript();
        }
    }

    private void keepScript() {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Compares by identity: the same String object seen again is not kept twice, while a new
        // evaluation with equal text is kept.
        if (script != null && script != lastScript) {
            lastScript = script;
            scripts.add(script);
        }
    }

    /** Leaves the task and the app as Android does, so the shared deferred workers are released. */
    public void close() {
        // The activity is torn down first, then the services, and then the looper is idled so
        // their teardown work runs before the util component is cleared.
        controller.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Set to null so the next test does not find this test's component there.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
        System.err.println("DIAG http=" + ReflectionHelpers.getStaticField(DeferredHttpWorker.class, "instance") + " " + ReflectionHelpers.getStaticField(DeferredHttpWorker.class, "clientRelays")
            + " ftp=" + ReflectionHelpers.getStaticField(DeferredFtpWorker.class, "instance") + " " + ReflectionHelpers.getStaticField(DeferredFtpWorker.class, "ownerRelays"));
    }
}
