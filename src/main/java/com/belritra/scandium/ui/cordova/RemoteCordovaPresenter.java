/*
 * Loads a task page from a development server into the Cordova web view. The engine is a system
 * web view engine wrapped in LocalServerWebViewEngine, plus one extra plugin, a BridgeAccessPlugin
 * bound to the host and registered as Scandium. The server address is the injected hostProvider's
 * stored IP plus the port given to the constructor. prepareTask fetches index.html with OkHttp off
 * the main thread, then on the main thread loads either the SDK-script version or the buildHtml
 * version, or a short error page if the request fails.
 */
package com.belritra.scandium.ui.cordova;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.webview.BridgeAccessPlugin;
import com.belritra.scandium.ui.webview.LocalServerWebViewEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class RemoteCordovaPresenter extends BaseWebView {
    /**
     * Kept as a string and put into the URL unchanged.
     */
    private final String port;

    @Inject
    LocalDevDialog hostProvider;

    private static List<PluginEntry> createPlugins(UiComponent host) {
        List<PluginEntry> entries = new ArrayList<>();
        entries.add(new PluginEntry("Scandium", new BridgeAccessPlugin(host)));
        return entries;
    }

    public RemoteCordovaPresenter(Activity activity, UiComponent host, SystemWebView webView, LogWriter logSink, String port) {
        super(activity, host, new LocalServerWebViewEngine(host, new SystemWebViewEngine(webView, parseConfigXml(activity).getPreferences())), createPlugins(host), logSink);
        this.port = port;

        // Web contents debugging is turned on for every instance, whatever the build type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void bindHost(UiComponent host) {
        host.inject(this);
    }

    @Override
    protected void inject(LogWriter logSink) {
        super.inject(logSink);

        // hostProvider is already set because bindHost ran earlier in the parent constructor; the
        // stored IP is added as an ignored prefix only when the inherited webViewClient exists.
        if (webViewClient != null) {
            webViewClient.addIgnoredPrefix(hostProvider.getStoredIp());
        }
    }

    @Override
    protected void prepareTask(final Task task) {
        // A new client with 20-second connect, read and write timeouts is built on each call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        final String address = String.format(Locale.US, "http://%s:%s", hostProvider.getStoredIp(), port);
        // FORCE_NETWORK makes OkHttp skip its cache, so each open gets the server's current file.
        Request request = new Request.Builder().url(address + "/index.html").cacheControl(CacheControl.FORCE_NETWORK).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the error is printed and a short page naming the server is loaded.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl("<html><body><p>Could not reach the dev server at " + address
                                + "</p></body></html>");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; loading is posted to the main
                // looper because the web view must be used from the UI thread.
                final String html = response.body().string();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The JS SDK setting is read when the page loads, not when the request
                        // started.
                        if (hostProvider.isJsSdkEnabled()) {
                            loadUrl(injectScripts(task, html, "sdk.js"));
                        } else {
                            loadUrl(buildHtml(task, html));
                        }
                    }
                });
            }
        });
    }

}
