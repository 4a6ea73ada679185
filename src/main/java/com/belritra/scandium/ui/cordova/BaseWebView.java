package com.belritra.scandium.ui.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.belritra.logging.LogWriter;
import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.lifecycle.ModuleRegistry;
import com.belritra.scandium.ui.webview.InterceptingWebViewClient;
import com.belritra.scandium.ui.webview.LoggingChromeClient;
import com.belritra.scandium.ui.webview.WebViewEngineDelegate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova web view that shows a task: it exposes the task's bridges to the page and loads the
 * task's index.html with cordova.js, the task SDK and the task's build config put in front of the
 * page's own scripts.
 *
 * None of the fields has an initializer: they are set from inside the super constructor (bindHost
 * injects the @Inject fields, inject(LogWriter) sets webViewClient), and an initializer would
 * overwrite them afterwards.
 */
public abstract class BaseWebView extends CordovaPresenter {
    @Inject
    AppInfo appInfo;

    @Inject
    BelritraBootstrap bootstrap;

    @Inject
    LocalDevDialog localDevDialog;

    protected InterceptingWebViewClient webViewClient;

    private static final Pattern HEAD_TAG = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    public BaseWebView(Activity activity, UiComponent host, WebViewEngineDelegate engine, List<PluginEntry> plugins, LogWriter logSink) {
        super(activity, host, engine, parseConfigXml(activity), plugins, logSink);

        // Same preference name as Cordova's own activity uses for immersive fullscreen.
        this.fullscreen = getPreferences().getBoolean("Fullscreen", false);
    }

    /**
     * Reads res/xml/config.xml: plugin entries and preferences such as errorUrl.
     */
    public static ConfigXmlParser parseConfigXml(Activity activity) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        return parser;
    }

    /**
     * Installs the clients before Cordova's init, so the engine keeps them instead of creating its
     * own.
     */
    @Override
    protected void inject(LogWriter logSink) {
        SystemWebViewEngine systemEngine = (SystemWebViewEngine) getCoreDependency().getDelegate();
        SystemWebView webView = (SystemWebView) systemEngine.getView();

        webViewClient = new InterceptingWebViewClient(systemEngine);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new LoggingChromeClient(systemEngine, logSink));
    }

    /**
     * Exposes every module of the registry to the page under each of its names. The page sees them
     * from the next page load on.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void inject(ModuleRegistry registry) {
        WebView webView = (WebView) getEngine().getView();

        for (ModuleRegistry.Entry entry : registry) {
            for (String name : entry.getNames()) {
                webView.addJavascriptInterface(entry.getModule(), name);
            }
        }
    }

    public void loadTask(Task task, InterceptingWebViewClient.PageListener pageListener) {
        webViewClient.setPageListener(pageListener);
        prepareTask(task);
    }

    /**
     * Loads the page of the given task.
     */
    protected abstract void prepareTask(Task task);

    /**
     * The page with cordova.js, the downloaded SDK and the task's config inlined, so it runs the
     * same whether it is loaded from a file or with the development server as base URL.
     */
    protected String buildHtml(Task task, String html) {
        StringBuilder scripts = new StringBuilder();
        appendInline(scripts, readCordovaJs());
        appendInline(scripts, readSdk());
        appendTaskConfig(scripts, task);
        return insertIntoHead(html, scripts.toString());
    }

    /**
     * Like buildHtml, but the given scripts are referenced by URL (relative ones resolve against the
     * page) instead of the downloaded SDK.
     */
    protected String injectScripts(Task task, String html, String... scriptUrls) {
        StringBuilder scripts = new StringBuilder();
        appendInline(scripts, readCordovaJs());
        for (String url : scriptUrls) {
            scripts.append("<script type=\"text/javascript\" src=\"").append(url).append("\"></script>\n");
        }
        appendTaskConfig(scripts, task);
        return insertIntoHead(html, scripts.toString());
    }

    public void evaluateScript(String script) {
        getEngine().evaluateJavascript(script, null);
    }

    /**
     * While disabled, drag gestures are swallowed so the page cannot be scrolled; taps still reach
     * it.
     */
    public void setScrollEnabled(boolean enabled) {
        View view = getEngine().getView();
        view.setVerticalScrollBarEnabled(enabled);
        view.setHorizontalScrollBarEnabled(enabled);

        if (enabled) {
            view.setOnTouchListener(null);
        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
    }

    private String readCordovaJs() {
        InputStream in = null;
        try {
            in = getContext().getAssets().open("www/cordova.js");
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            Logger.error("BaseWebView", "cordova.js could not be read: " + e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private String readSdk() {
        File sdk = bootstrap.getDataService().getDbStore().getCachedSdk();
        if (sdk == null) {
            Logger.error("BaseWebView", "No task SDK downloaded");
            return null;
        }
        try {
            return FileUtils.readFileToString(sdk, "UTF-8");
        } catch (IOException e) {
            Logger.error("BaseWebView", "The task SDK could not be read: " + e.getMessage());
            return null;
        }
    }

    private static void appendInline(StringBuilder scripts, String code) {
        if (code != null) {
            scripts.append("<script type=\"text/javascript\">\n").append(code).append("\n</script>\n");
        }
    }

    /**
     * The build config becomes window.buildConfig; the setup code runs right after it.
     */
    private static void appendTaskConfig(StringBuilder scripts, Task task) {
        appendInline(scripts, "window.buildConfig = " + new Gson().toJson(task.getBuildConfig()) + ";");
        appendInline(scripts, task.getSetupCode());
    }

    /**
     * Puts the scripts right after the opening head tag, or in front of the page when it has none.
     */
    private static String insertIntoHead(String html, String scripts) {
        Matcher head = HEAD_TAG.matcher(html);
        if (head.find()) {
            return html.substring(0, head.end()) + "\n" + scripts + html.substring(head.end());
        }
        return scripts + html;
    }
}
