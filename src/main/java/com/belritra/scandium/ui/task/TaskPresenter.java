package com.belritra.scandium.ui.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belritra.logging.LogSink;
import com.belritra.scandium.CrashReporter;
import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.scanner.ScannerApi;
import com.belritra.scandium.ui2.UiBridge;
import com.belritra.scandium.services.scanner.BarcodeResult;
import com.belritra.scandium.services.ui.UiService;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.webview.InterceptingWebViewClient;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.scandium.ui.lifecycle.ModuleRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Presenter of the task screen.
 */
public abstract class TaskPresenter extends ApiViewModel implements BridgeHost, UiBridge {

    /**
     * Implementations may receive calls off the UI thread. TaskFragment posts web view work to the
     * UI thread itself.
     */
    public interface TaskView extends ViewManager {
        /**
         * Called to load the task into the view.
         */
        void showTaskDetails(Task task, InterceptingWebViewClient.PageListener pageListener);

        /**
         * Called to evaluate the given script in the task's web view.
         */
        void showProgress(String script);

        /**
         * Called to show a toast with a given text.
         */
        void showToast(String text, int length);

        /**
         * Called to show a snackbar with a given text.
         */
        void showSnackbar(String message, String buttonLabel, View.OnClickListener clickListener);

        /**
         * Called to set the title.
         */
        void setActionBarTitle(String name);

        /**
         * Called to enable/disable scrolling.
         */
        void setScrollingEnabled(boolean enabled);

        /**
         * Called to enable/disable the "back" button
         */
        void setBackEnabled(boolean enabled);

        void refreshOptionsMenu();
    }

    private final Task task;
    private final TaskView view;

    /**
     * Null until loadTask and again after destroy, so every use checks it.
     */
    private ModuleRegistry screen;
    private List<UiService.ToolbarItem> leftMenuItems = new ArrayList<>();
    private List<UiService.ToolbarItem> rightMenuItems = new ArrayList<>();
    /**
     * A set, so a target subscribed twice counts once. The back button is enabled while the set is
     * non-empty.
     */
    private final Set<Object> backHandlers = new HashSet<>();

    /**
     * The task name is applied only on the first start, so a title set later through setTitle
     * survives stop and start.
     */
    private boolean hasStarted = false;

    @Inject CrashReporter config;
    @Inject BelritraBootstrap dataStore;
    @Inject LocalDevDialog analytics;
    @Inject EventReporter settings;

    private LogSink logger;

    /**
     * Constructs a new presenter instance which corresponds to the {@link TaskFragment}.
     *
     * @param screen the UI component this presenter is set up with
     * @param task task which is assigned to the presenter
     * @param view interface to UI events
     */
    public TaskPresenter(@NonNull UiComponent screen, @Nullable Task task, @NonNull TaskView view) {
        // task and view are assigned before setupScreen so overrides can use them. config must be
        // non-null by now.
        this.task = task;
        this.view = view;
        setupScreen(screen);
        this.config.setTaskInfo(task);
        this.logger = createEngine(screen);
    }

    /**
     * Creates the logging engine.
     *
     * @param screen the UI component this presenter is set up with
     */
    protected LogSink createEngine(UiComponent screen) {
        // The default returns the shared global logger, so it is not created per presenter.
        // Subclasses may override it.
        return this.dataStore.getGlobalLogger();
    }

    /**
     * Sets up this presenter with the given UI component.
     *
     * @param screen the UI component this presenter is set up with
     */
    protected abstract void setupScreen(UiComponent screen);

    public void loadTask(ModuleRegistry screen) {
        this.screen = screen;
    }

    public ModuleRegistry getScreen() {
        return this.screen;
    }

    protected void refresh() {
        this.showTask(null);
    }

    /**
     * Content stays hidden here. Only the progress indicator is cleared when the page finishes.
     */
    protected void showTask(final InterceptingWebViewClient.PageListener pageListener) {
        this.contentVisibility.set(View.GONE);
        this.progressVisibility.set(View.VISIBLE);
        this.view.showTaskDetails(this.task, new InterceptingWebViewClient.PageListener() {
            @Override
            public void onPageFinished(String url) {
                if (pageListener != null) {
                    pageListener.onPageFinished(url);
                }

                progressVisibility.set(View.GONE);
            }
        });
    }

    public void populateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_task, menu);

        // IDs and order run across both lists. With 2 left and 3 right items, left gets 0 and 1
        // and right gets 2, 3 and 4.
        int itemId = 0;

        synchronized (leftMenuItems) {
            for (final UiService.ToolbarItem item : leftMenuItems) {
                menu.add(0, itemId, itemId, item.getTitle()).setIcon(item.getIcon()).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (item.getCallback() != null) {
                            item.getCallback().onClick();
                        }
                        // The click is consumed even when the item has no callback.
                        return true;
                    }
                });
                itemId++;
            }
        }

        synchronized (rightMenuItems) {
            for (final UiService.ToolbarItem item : rightMenuItems) {
                // Right items carry no icon and always go to the overflow.
                menu.add(0, itemId, itemId, item.getTitle()).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (item.getCallback() != null) {
                            item.getCallback().onClick();
                        }
                        return true;
                    }
                });
                itemId++;
            }
        }
    }


    /**
     * Called by the fragment once its activity has been created.
     */
    public void initialize() {
        this.onInitialize();
    }

    /**
     * Called when the container fragment is started.
     */
    public void start() {
        if (!hasStarted) {
            this.view.setActionBarTitle(this.task != null ? this.task.getName() : "");

            hasStarted = true;
        }

        if (this.screen != null) {
            this.screen.start();
        }

        if (this.logger != null) {
            // Paired with reject in stop(), so the logger holds this presenter only while it is
            // started.
            this.logger.accept(this);
        }
    }

    /**
     * Called when the container fragment is resumed.
     */
    public void resume() {
        if (this.screen != null) {
            this.screen.resume();
        }

        // Reported on every resume, not just the first.
        this.settings.reportScreen(R.string.screen_activity);
    }

    /**
     * Called when the container fragment is paused.
     */
    public void pause() {
        if (this.screen != null) {
            this.screen.pause();
        }
    }

    /**
     * Called when the container fragment is stopped.
     */
    public void stop() {
        if (this.screen != null) {
            this.screen.stop();
        }

        if (this.logger != null) {
            this.logger.reject(this);
        }
    }

    /**
     * Called when the container fragment is destroyed.
     * It destroys the module registry.
     */
    public void destroy() {
        if (this.screen != null) {
            this.screen.destroy();
        }
        // Nulled so that later back dispatch, mock barcodes and lifecycle calls do nothing.
        this.screen = null;

        // A null message only dismisses an open snackbar.
        this.showSnackbar(null, null, null);
    }

    /**
     * If back handlers are registered, the up event is passed on to the module registry.
     */
    public boolean isBackHandled() {
        // Returns false with no registered handlers or no registry. Otherwise the registry's
        // dispatchUp result decides.
        return (this.backHandlers.size() > 0) ? (this.screen != null ? this.screen.dispatchUp() : false) : false;
    }

    public boolean hasBackHandlersPending() {
        // Same guards as isBackHandled, but dispatches back instead of up.
        return (this.backHandlers.size() > 0) ? (this.screen != null ? this.screen.dispatchBack() : false) : false;
    }


    public void setMockBarcodes(List<BarcodeResult> barcodes) {
        if (this.screen != null) {
            ModuleRegistry.Entry scannerModule = this.screen.getModule(ScannerApi.class);
            // Barcodes are passed on only when the registered module is a ScannerApi.
            if (scannerModule.getModule() instanceof ScannerApi) {
                ((ScannerApi)scannerModule.getModule()).mockBarcodes(barcodes);
            }
        }
    }

    // implementation of the BridgeHost

    @Override
    @Nullable
    public Task getTask() {
        return this.task;
    }

    @Override
    public void setScrollingEnabled(boolean allow) {
        this.view.setScrollingEnabled(allow);
    }

    @Override
    public void setTitle(String title) {
        this.view.setActionBarTitle(title);
    }

    @Override
    public synchronized void setToolbarMenu(List<UiService.ToolbarItem> leftItems, List<UiService.ToolbarItem> rightItems) {
        // A null list becomes an empty list so populateMenu can always iterate. A non-null list is
        // stored as given.
        this.leftMenuItems = (leftItems == null) ? new ArrayList<>() : leftItems;
        this.rightMenuItems = (rightItems == null) ? new ArrayList<>() : rightItems;

        this.view.refreshOptionsMenu();
    }


    @Override
    public synchronized void subscribeToOnBack(Object target) {
        this.backHandlers.add(target);

        // Only the change from 0 to 1 handler enables back, and only the change to 0 disables it.
        // Duplicate subscriptions leave the size unchanged.
        if (this.backHandlers.size() == 1 && this.view != null) {
            this.view.setBackEnabled(true);
        }
    }

    @Override
    public synchronized void unsubscribeFromOnBack(Object target) {
        this.backHandlers.remove(target);

        if (this.backHandlers.size() == 0 && this.view != null) {
            this.view.setBackEnabled(false);
        }
    }

    @Override
    public void invokeCallback(JsonArgument argument) {
        // A null or empty value produces cb() with no argument. Otherwise the value's JSON becomes
        // the single argument.
        String script = (argument.getValue() == null || argument.getValue().isNull()) ? "" : argument.getValue().getJson();

        // setTimeout(…, 0) runs the callback after the current script finishes. A key with no
        // registered callback evaluates to null instead of throwing.
        String code = "setTimeout((function(){var cb = window.callbacks['" + argument.getKey() + "'];cb == undefined ? null : cb(" + script + ")}), 0);";
        this.view.showProgress(code);
    }

    @Override
    public void pushLog(String line, String message) {
        if (this.logger != null) {
            this.logger.pushLog(line, message);
        }
    }


    // helper methods

    protected void showSnackbar(String message, String buttonLabel, View.OnClickListener clickListener) {
        this.view.showSnackbar(message, buttonLabel, clickListener);
    }

    protected void showToast(String text, int length) {
        this.view.showToast(text, length);
    }

    protected void refreshMenu() {
        this.view.refreshOptionsMenu();
    }

    /**
     * Called from {@link #initialize()}.
     */
    protected abstract void onInitialize();
}
