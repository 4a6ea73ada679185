/*
 * Task presenter that serves task assets from a development server on the local network instead of
 * the download cache. The constructor builds the server URL from the stored IP and a fixed port,
 * sets a title, and outside release builds turns shakes into restartTask calls. onInitialize first
 * makes sure the SDK is cached, downloading it and calling itself again if needed, then probes the
 * server's index page and calls refresh once any response arrives. restartTask moves to the main
 * thread and uses the restarting flag so that a second restart cannot start until the page has
 * finished loading. The shake monitor runs only between resume and pause.
 */
package com.belritra.scandium.ui.task;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.belritra.logging.LogSink;
import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.devtools.DevToolsHost;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.web.file.FileLoader;
import com.belritra.scandium.ui.web.file.RemoteFileLoader;
import com.belritra.scandium.ui.webview.InterceptingWebViewClient;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.shake.ShakeMonitor;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the task assets from a local development server instead of downloading them.
 */
public class DevActivity extends TaskPresenter implements DevToolsHost {

    @SuppressWarnings("WeakerAccess")
    @Inject
    AppInfo session;
    @SuppressWarnings("WeakerAccess")
    @Inject
    LocalDevDialog devServerConfig;
    @SuppressWarnings("WeakerAccess")
    @Inject
    BelritraBootstrap sdkManager;
    @SuppressWarnings("WeakerAccess")
    @Inject
    ShakeMonitor reloadNotifier;
    @SuppressWarnings("WeakerAccess")
    @Inject
    ResourceProvider stringResolver;
    /**
     * Base URL shared by the asset loader and the index page probe.
     */
    private final String serverUrl;
    /**
     * True from the moment a restart begins until its page reports finished.
     */
    private boolean restarting = false;

    /**
     * @param uiComponent component used for injection
     * @param task optional task
     * @param viewFactory task view
     */
    public DevActivity(@NonNull UiComponent uiComponent,
                        @Nullable Task task,
                        @NonNull TaskView viewFactory) {
        // The injected fields are read right after this call, so they must already be filled when
        // the parent constructor returns.
        super(uiComponent, task, viewFactory);

        this.serverUrl = String.format(Locale.US, "http://%s:%s", devServerConfig.getStoredIp(),
                "50893");

        // The title text is built by formatting the resource string with the stored IP.
        this.title.set(String.format(Locale.US, stringResolver.getString(R.string.loading_dev_activity_error), devServerConfig.getStoredIp()));

        // shake to reload outside release builds
        if (!session.getBuildType().equals("release")) {
            // Only registered in builds other than release; in a release build shaking does
            // nothing.
            this.reloadNotifier.setListener(new ShakeMonitor.ShakeListener() {
                @Override
                public void onShake() {
                    restartTask();
                }
            });
        }
    }

    @Override
    protected void setupScreen(UiComponent uiComponent) {
        uiComponent.inject(this);
    }

    @Override
    protected LogSink createEngine(UiComponent uiComponent) {
        // Logs go to the SDK manager's local logger.
        return sdkManager.getLocalLogger();
    }

    @Override
    public FileLoader getAssetsLoader() {
        // A new remote loader on each call, pointed at the dev server and using the app cache
        // directory as its local path.
        return new RemoteFileLoader(this.serverUrl, session.getCacheDir().getAbsolutePath());
    }

    @Override
    protected void onInitialize() {
        // SDK not downloaded yet
        if (null == sdkManager.getDataService().getDbStore().getCachedSdk()) {
            // Passing no action and no listener shows a plain informational snackbar.
            this.showSnackbar(this.stringResolver.getString(R.string.downloading_activity_sdk), null, null);

            // On success the method runs again, finds the SDK cached and goes on to the server
            // probe; on failure the retry action starts the whole check over.
            sdkManager.getSyncService().downloadSdk(new DownloadService.DownloadCallback() {
                @Override
                public void onSuccess() {
                    onInitialize();
                }

                @Override
                public void onFailure(JobsMonitor.Reason reason) {
                    showSnackbar(stringResolver.getString(R.string.downloading_activity_sdk_failed),
                            stringResolver.getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onInitialize();
                                }
                            });
                }
            });

        } else {
            // short timeouts for the local development server
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            // Only reachability matters here: the page body is never read.
            Request.Builder requestBuilder = new Request.Builder().url(this.serverUrl + "/index.html");
            // Server runs locally, always use network.
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

            // enqueue runs the request in the background, and OkHttp calls these callbacks on its
            // worker thread.
            okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Show retry on failure
                    progressVisibility.set(View.GONE);
                    // Hides the spinner and shows the content area so that the retry snackbar is
                    // not left behind a loading state.
                    contentVisibility.set(View.VISIBLE);
                    showSnackbar(String.format(Locale.US, stringResolver.getString(R.string.loading_dev_activity_failed), devServerConfig.getStoredIp()),
                            stringResolver.getString(R.string.retry),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onInitialize();
                                }
                            });
                }
                @Override
                public void onResponse(Call call, Response response) {
                    // Closes the response to release its connection, since the body is not used.
                    response.close();
                    // Any response, whatever its status code, counts as the server being up.
                    refresh();
                }
            });
        }
    }

    @Override
    public void restartTask() {
        // Posting to the main looper puts the restart on the UI thread, whatever thread the shake
        // callback arrives on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shakes that arrive while a restart is still loading are ignored; if the page
                // never finishes, the flag stays set and later restarts are dropped.
                if (!restarting) {
                    restarting = true;
                    if (null != DevActivity.this.getScreen()) {
                        // Clears the screen's modules before the task is shown again.
                        DevActivity.this.getScreen().resetModules();
                    }

                    // With no task the title falls back to an empty string.
                    DevActivity.this.setTitle(DevActivity.this.getTask() != null ? DevActivity.this.getTask().getName() : "");
                    DevActivity.this.refreshMenu();

                    DevActivity.this.showTask(new InterceptingWebViewClient.PageListener() {
                        @Override
                        public void onPageFinished(String url) {
                            // Clears the guard only once the reloaded page reports that it has
                            // finished.
                            restarting = false;
                        }
                    });

                    DevActivity.this.showToast("Restarting activity", Toast.LENGTH_SHORT);
                }
            }
        });

    }

    @Override
    public void resume() {
        super.resume();
        // Listening for shakes starts only while the screen is resumed.
        reloadNotifier.start();
    }

    @Override
    public void pause() {
        super.pause();
        // Listening stops when the screen pauses, so a shake in the background does not restart
        // the task.
        reloadNotifier.stop();
    }
}
