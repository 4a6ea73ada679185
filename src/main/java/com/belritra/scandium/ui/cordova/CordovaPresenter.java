/*
 * Wraps the Cordova web view so a host screen can drive it through plain presenter calls. The
 * constructor lets the subclass bind its host, swaps in a key-event client, runs Cordova's init
 * with the parsed config's plugins and preferences, then adds the caller's extra plugins.
 * Lifecycle, menu, activity-result, permission, state and configuration calls go to the inherited
 * Cordova handlers, the plugin manager or the shared PresenterCordovaInterface. Plugin messages
 * come back through that interface into handleMessage, which routes load errors and the exit
 * request.
 */
package com.belritra.scandium.ui.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.webview.WebViewEngineDelegate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CordovaPresenter extends CordovaWebViewImpl {
    /**
     * Passed to handlePause and handleResume as Cordova's keep-running flag; it starts true, so
     * the view keeps running while paused unless a subclass clears it.
     */
    protected boolean keepAwake = true;
    /**
     * Starts false; applyFullscreen changes the system UI only when this and its argument are both
     * true.
     */
    protected boolean fullscreen;
    private final Activity activity;
    private final ConfigXmlParser configParser;
    /**
     * Handed to Cordova in init; it carries activity results, permission results and saved state
     * to plugins, and it relays plugin messages to handleMessage.
     */
    private final PresenterCordovaInterface pluginInterface;
    private final ArrayList<PluginEntry> pluginEntries;
    private final WebViewEngineDelegate engine;
    private final LogWriter logSink;

    @Override
    public CordovaWebViewEngine getEngine() {
        return getCoreDependency();
    }

    /**
     * Called first in the constructor, before any field here is assigned, so implementations must
     * not read this class's fields; both presenters in this package inject themselves through the
     * host here.
     */
    protected abstract void bindHost(UiComponent host);

    protected abstract void inject(LogWriter logSink);

    /**
     * Answers every key event with false, in place of the inherited client's own key handling.
     */
    protected class PresenterEngineClient extends CordovaWebViewImpl.EngineClient {
        @Override
        public Boolean onDispatchKeyEvent(KeyEvent event) {
            return false;
        }
    }

    /**
     * Setup only runs when the view is not yet initialized; onCordovaInit runs on every
     * construction.
     */
    public CordovaPresenter(final Activity activity, final UiComponent host, WebViewEngineDelegate engine, ConfigXmlParser configParser, List<PluginEntry> plugins, LogWriter logSink) {
        super(engine);

        bindHost(host);

        this.activity = activity;
        this.configParser = configParser;
        this.engine = engine;
        // The anonymous subclass is how plugin messages reach handleMessage, and it must exist
        // before init receives it.
        this.pluginInterface = new PresenterCordovaInterface(activity) {
            @Override
            public Object onMessage(String id, Object data) {
                return handleMessage(id, data);
            }
        };
        this.pluginEntries = configParser.getPluginEntries();
        this.logSink = logSink;

        if (!isInitialized()) {
            // swap in an engine client that does not consume key events
            try {
                // engineClient is private in CordovaWebViewImpl, so it is replaced by reflection;
                // if that fails, the stack trace is printed and the field keeps its old client.
                Field engineClientField = CordovaWebViewImpl.class.getDeclaredField("engineClient");
                engineClientField.setAccessible(true);
                engineClientField.set(this, new PresenterEngineClient());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // inject runs before init, and the extra plugins are added after init because init
            // creates the plugin manager they go into.
            inject(logSink);
            init(pluginInterface, pluginEntries, configParser.getPreferences());

            for (PluginEntry entry : plugins) {
                getPluginManager().addService(entry);
            }
        }

        pluginInterface.onCordovaInit(getPluginManager());
    }

    public WebViewEngineDelegate getCoreDependency() {
        return this.engine;
    }

    public void pausePresenter() {
        // The view keeps running while paused if keepAwake is set or a plugin still waits for an
        // activity result.
        this.handlePause(keepAwake || pluginInterface.activityResultPlugin() != null);
    }

    public void resumePresenter() {
        this.handleResume(keepAwake);
    }

    public void stopPresenter() {
        this.handleStop();
    }

    public void startPresenter() {
        this.handleStart();
    }

    public void destroyPresenter() {
        this.handleDestroy();
    }

    public void applyFullscreen(boolean enabled) {
        // It never clears flags, so passing false leaves the current system UI as it is.
        if (enabled && fullscreen) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // From KitKat on, the sticky immersive flag makes bars shown by a swipe hide again by
            // themselves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 0x00001000; // SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public void setResultRequestCode(Intent intent, int requestCode) {
        pluginInterface.setActivityResultRequestCode(requestCode);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("CordovaWebViewPresenter", "Incoming Result. Request code = " + requestCode);
        pluginInterface.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * If config.xml sets errorUrl and the failing page is not that page, the error page is shown,
     * which stops a broken error page from reloading itself. Otherwise the description is logged,
     * except when errorCode is -2.
     */
    public void handleReceivedError(final int errorCode, final String description, final String failingUrl) {
        final String errorUrl = configParser.getPreferences().getString("errorUrl", null);
        if (errorUrl != null && !failingUrl.equals(errorUrl)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWebPage(errorUrl, false, true, null);
                }
            });
        } else {
            final boolean logError = errorCode != -2;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (logError) {
                        logSink.pushLog("ERROR", "Cordova Error : " + description);
                    }
                }
            });
        }
    }

    /**
     * Menu callbacks are broadcast to the plugins under Cordova's message ids.
     */
    public void createOptionsMenu(Menu menu) {
        getPluginManager().postMessage("onCreateOptionsMenu", menu);
    }

    public void prepareOptionsMenu(Menu menu) {
        getPluginManager().postMessage("onPrepareOptionsMenu", menu);
    }

    public void selectOptionsItem(MenuItem item) {
        getPluginManager().postMessage("onOptionsItemSelected", item);
    }

    /**
     * Only onReceivedError and exit are acted on, and every id returns null. An error payload
     * missing errorCode, description or url prints its stack trace and shows nothing.
     */
    public Object handleMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            try {
                handleReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("exit".equals(id)) {
            activity.finish();
        }

        return null;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pluginInterface.restoreInstanceState(savedInstanceState);
        }
    }

    public void saveState(Bundle outState) {
        pluginInterface.onSaveInstanceState(outState);
    }

    public void handleConfigurationChanged(Configuration newConfig) {
        PluginManager mgr = getPluginManager();
        // The manager is null until init has run, so earlier changes are dropped.
        if (mgr != null) {
            mgr.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A JSONException from a plugin's permission callback is logged and printed, not rethrown.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            pluginInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            Log.d("CordovaWebViewPresenter", "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }
}
