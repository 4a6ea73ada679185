/*
 * Checks under Robolectric that BaseWebView.injectScripts writes Cordova's script, a script tag
 * for the SDK file, the task's build config and the task's setup script into the page's head, in
 * that order and ahead of the page's own scripts. A minimal subclass with empty hooks lets the
 * view be built on a plain activity's SystemWebView. Its log writer drops every line.
 */
package com.belritra.scandium.ui.cordova;

import android.app.Activity;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.webview.WebViewEngineDelegate;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewTest {

    private Activity activity;
    private SystemWebView webView;
    private TaskWebView view;

    /** The presenters' own injection needs the activity component; this one skips it. */
    private static class TaskWebView extends BaseWebView {
        TaskWebView(Activity activity, SystemWebView webView, LogWriter log) {
            // The engine takes its preferences from the activity's parsed config.xml; the second
            // argument is null and the plugin list is empty, since the test only calls
            // injectScripts.
            super(activity, null, new WebViewEngineDelegate(new SystemWebViewEngine(webView, parseConfigXml(activity).getPreferences())), new ArrayList<PluginEntry>(), log);
        }

        @Override
        protected void bindHost(UiComponent host) {
        }

        @Override
        protected void prepareTask(Task task) {
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new SystemWebView(activity);
        view = new TaskWebView(activity, webView, new LogWriter() {
            @Override
            public void pushLog(String address, String message) {
            }
        });
    }

    @Test
    public void putsCordovaTheSdkAndTheTaskConfigBeforeThePageScripts() {
        // Of the constructor's arguments, the eighth comes out in the page as window.buildConfig
        // and the ninth as the setup script, as the assertions below check.
        Task task = new Task("7", "Inventory", "", "1", false, null, null, "{\"scanKey\":\"k\"}", "window.setupDone = true;");

        // The head tag is upper case and carries an attribute, so injectScripts has to find it
        // past its attributes and put its scripts after it.
        String html = view.injectScripts(task, "<html><HEAD lang=\"en\"><script src=\"app.js\"></script></HEAD><body></body></html>", "sdk.js");

        int head = html.indexOf("<HEAD lang=\"en\">");
        int cordova = html.indexOf("PLATFORM_VERSION_BUILD_LABEL");
        int sdk = html.indexOf("<script type=\"text/javascript\" src=\"sdk.js\"></script>");
        int config = html.indexOf("window.buildConfig = {\"scanKey\":\"k\"};");
        int setup = html.indexOf("window.setupDone = true;");
        int page = html.indexOf("<script src=\"app.js\">");
        // indexOf gives -1 for anything missing, so demanding head >= 0 and each later index
        // strictly greater proves all six parts are present and ordered; the page is the message,
        // so a failure prints it.
        assertTrue(html, head >= 0 && head < cordova && cordova < sdk && sdk < config && config < setup && setup < page);
    }
}
