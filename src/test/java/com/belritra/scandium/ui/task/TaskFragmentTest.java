package com.belritra.scandium.ui.task;

import android.os.Looper;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.ui.navigation.FragmentStateActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;
import com.belritra.scandium.ui.webview.InterceptingWebViewClient;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    @Test
    public void opensADownloadedTaskInTheCordovaWebView() throws Exception {
        DataService data = ScandiumApplication.applicationComponent.provideAppStorage().getDataService();
        Task task = new Task("1", "Inventory", "Counts stock", "3", false, null, null, "{}", null);
        data.getCacheManager().update(new Task[] { task });
        FileUtils.writeStringToFile(new File(data.getDbStore().getDir(), "sdk.js"), "window.sdkLoaded = true;", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(data.getCacheManager().getTaskDir(task), "index.html"), "<html><head></head><body>Stock</body></html>", StandardCharsets.UTF_8);

        ActivityController<TaskOverviewActivity> controller = Robolectric.buildActivity(TaskOverviewActivity.class).setup();
        TaskOverviewActivity activity = controller.get();
        Field field = FragmentStateActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        TaskOverviewViewModel viewModel = (TaskOverviewViewModel) field.get(activity);
        viewModel.openTask(task, false);
        shadowOf(Looper.getMainLooper()).idle();

        TaskFragment fragment = viewModel.getTaskFragment();
        assertNotNull(fragment);
        SystemWebView webView = (SystemWebView) fragment.getView().findViewById(com.belritra.scandium.R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getWebViewClient() instanceof InterceptingWebViewClient);
        assertTrue(shadow.getLastLoadedUrl().endsWith("indexWithCordovaAndFixedScanKey1.html"));
        assertNotNull(shadow.getJavascriptInterface("Native_Net_Http"));
        assertNotNull(shadow.getJavascriptInterface("Native_Ui"));
        assertNotNull(shadow.getJavascriptInterface("Native_Camera"));
        String page = FileUtils.readFileToString(new File(shadow.getLastLoadedUrl().substring("file://".length())), StandardCharsets.UTF_8);
        assertTrue(page.contains("window.sdkLoaded = true;"));
    }
}
