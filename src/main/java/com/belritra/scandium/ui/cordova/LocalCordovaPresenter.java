/*
 * Runs a task page stored on the device inside the Cordova web view. It builds a system web view
 * engine from the activity's config.xml preferences and wraps it in the engine delegate, with no
 * extra plugins. Its members are injected by the host during the parent constructor. prepareTask
 * reads the task's index.html once, writes the buildHtml result to a copy next to it, and loads
 * that copy as a file URL.
 */
package com.belritra.scandium.ui.cordova;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.backend.task.TaskCache;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.webview.WebViewEngineDelegate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class LocalCordovaPresenter extends BaseWebView {
    @Inject
    AppInfo debugSettings;

    @Inject
    BelritraBootstrap taskManager;

    /**
     * debugSettings is already set here because bindHost ran inside the super call; web contents
     * debugging follows whether this is a debug build.
     */
    public LocalCordovaPresenter(Activity activity, UiComponent host, SystemWebView webView, LogWriter logSink) {
        super(activity, host, new WebViewEngineDelegate(new SystemWebViewEngine(webView, parseConfigXml(activity).getPreferences())), new ArrayList<PluginEntry>(), logSink);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(debugSettings.isDebugBuild());
        }
    }

    @Override
    protected void bindHost(UiComponent host) {
        host.inject(this);
    }

    @Override
    protected void prepareTask(Task task) {
        TaskCache taskCache = taskManager.getDataService().getCacheManager();
        File indexFile = new File(taskCache.getTaskDir(task), "index.html");
        // The task id is part of the name, so each task gets its own copy, and an existing copy is
        // reused without reading index.html again.
        File indexWithCordovaFile = new File(taskCache.getTaskDir(task), "indexWithCordovaAndFixedScanKey" + task.getId() + ".html");

        if (!indexWithCordovaFile.exists()) {
            try {
                // A failed write is printed and any partial file removed, so the next open writes it
                // again; the load below runs either way.
                FileUtils.write(indexWithCordovaFile, buildHtml(task, FileUtils.readFileToString(indexFile)));
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(indexWithCordovaFile);
            }
        }

        loadUrl("file://" + indexWithCordovaFile.getAbsolutePath());
    }
}
