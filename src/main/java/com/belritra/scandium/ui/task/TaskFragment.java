/*
 * Hosts one task screen: it builds a TaskPresenter (a DevActivity for local tasks, a
 * DownloadActivity otherwise) plus a ModuleRegistry wired to it, and a BaseWebView that renders
 * the task. Each lifecycle callback is forwarded first to the web view, once it exists, and then
 * to the presenter, which passes it on to its registry. The presenter talks back through the
 * TaskView methods at the end. Those either run web view work on the UI thread or relay title,
 * navigation and back-button changes to the hosting activity through Listener.
 */
package com.belritra.scandium.ui.task;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.R;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.devtools.DevToolsHost;
import com.belritra.scandium.services.permission.PermissionRequest.PermissionProvider;
import com.belritra.scandium.services.scanner.BarcodeResult;
import com.belritra.scandium.ui.cordova.BaseWebView;
import com.belritra.scandium.ui.cordova.LocalCordovaPresenter;
import com.belritra.scandium.ui.cordova.RemoteCordovaPresenter;
import com.belritra.scandium.ui.webview.InterceptingWebViewClient;
import com.belritra.scandium.ui.lifecycle.BaseFragment;
import com.belritra.scandium.ui.lifecycle.ModuleRegistry;

import java.io.Serializable;
import java.util.List;

public class TaskFragment extends BaseApiViewGroupFragment implements TaskPresenter.TaskView {

    /**
     * Null until onCreateView runs, so every forwarding method checks it and silently does nothing
     * before that point.
     */
    private BaseWebView view;
    /**
     * Stays null unless the hosting activity implements Listener, in which case the title,
     * navigation and back-button calls below become no-ops.
     */
    private TaskFragment.Listener listener = null;
    private Snackbar snackbar = null;

    public interface Listener extends BaseFragment.FinishListener {
        void setTitle(String title);

        void setNavigationVisibility(int visibility);

        void setBackButtonVisible(boolean visible);
    }

    /**
     * Every cast of viewModel to TaskPresenter in this class relies on it holding a presenter such
     * as the one built here.
     */
    @Override
    public ApiViewModel createViewModel() {
        return createPresenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is checked with instanceof rather than cast, so an activity that does not
        // implement Listener still works.
        if (getActivity() instanceof TaskFragment.Listener) {
            listener = (TaskFragment.Listener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout view, not the web view, is what the method returns; the local deliberately
        // shadows the field.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Comes after the superclass call because createView reads binding.webView; the
        // presenter's task decides which web view class is built.
        this.view = createView(((TaskPresenter)this.viewModel).getTask());
        // savedInstanceState is null on a first creation and is passed through unchanged.
        this.view.restoreState(savedInstanceState);

        return view;
    }

    public TaskPresenter createPresenter() {
        // Stays null when the arguments are missing, lack ARG_TASK, or hold something other than a
        // Task; a null task is then treated as remote.
        Task task = null;

        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_TASK")) {
            Serializable taskData = args.getSerializable("ARG_TASK");

            if (taskData instanceof Task) {
                task = (Task)taskData;
            }
        }

        ModuleRegistry.Builder builder = new ModuleRegistry.Builder(getContext());

        TaskPresenter presenter;
        if (isLocalTask(task)) {
            // A local task gets a DevActivity, which also serves as the registry's dev provider;
            // remote tasks register no dev provider.
            DevActivity dev = new DevActivity(this.getScreen(), task, this);
            presenter = dev;
            builder.setDevProvider(dev);
        } else {
            presenter = new DownloadActivity(this.getScreen(), task, this);
        }

        // The scanner provider is null when the activity cannot supply permissions.
        PermissionProvider permissionProvider = (getActivity() instanceof PermissionProvider) ? (PermissionProvider)getActivity() : null;
        builder.setCore(presenter)
                .setUiProvider(presenter)
                .setWindowHost(this)
                .setActivityHost(this)
                .setWebsiteProvider(this)
                .setScannerProvider(permissionProvider);

        // Hands the built registry to the presenter, which stores it and later drives its start,
        // resume, pause, stop and destroy.
        presenter.loadTask(builder.build());

        return presenter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TaskPresenter)this.viewModel).initialize();
    }

    /**
     * A local task gets RemoteCordovaPresenter with the extra string argument, and any other task,
     * including null, gets LocalCordovaPresenter. Both share the activity, the registry and the
     * presenter as a LogWriter.
     */
    private BaseWebView createView(Task task) {
        if (isLocalTask(task)) {
            return new RemoteCordovaPresenter(this.getActivity(), this.getScreen(), binding.webView, (LogWriter)this.viewModel, "50893");
        } else {
            return new LocalCordovaPresenter(this.getActivity(), this.getScreen(), binding.webView, (LogWriter)this.viewModel);
        }
    }

    private boolean isLocalTask(Task task) {
        return task != null && task.isLocal();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.view != null) {
            this.view.startPresenter();
        }

        ((TaskPresenter)this.viewModel).start();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.view != null) {
            this.view.pausePresenter();
        }
        ((TaskPresenter)this.viewModel).pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.view != null) {
            this.view.resumePresenter();
        }
        ((TaskPresenter)this.viewModel).resume();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.view != null) {
            this.view.stopPresenter();
        }
        ((TaskPresenter)this.viewModel).stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.view != null) {
            this.view.destroyPresenter();
        }
        ((TaskPresenter)this.viewModel).destroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((TaskPresenter)this.viewModel).populateMenu(menu, inflater);

        if (this.view != null) {
            this.view.createOptionsMenu(menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (this.view != null) {
            this.view.prepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.view != null) {
            this.view.selectOptionsItem(item);
        }

        // The web view's handling does not affect the return value; the superclass result is
        // always returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.view != null) {
            this.view.saveState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.view != null) {
            this.view.handleConfigurationChanged(newConfig);
        }
    }

    /**
     * The methods from here to forwardPermissionResult are entry points for the activity; each one
     * is dropped while no web view exists.
     */
    public void handleNewIntent(Intent intent) {
        if (this.view != null) {
            this.view.onNewIntent(intent);
        }
    }

    public void setInteractive(boolean interactive) {
        if (this.view != null) {
            this.view.applyFullscreen(interactive);
        }
    }

    public void forwardStartActivity(Intent intent, int requestCode) {
        if (this.view != null) {
            this.view.setResultRequestCode(intent, requestCode);
        }
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.view != null) {
            this.view.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void forwardPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.view != null) {
            this.view.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void setMockBarcodes(List<BarcodeResult> results) {
        ((TaskPresenter)this.viewModel).setMockBarcodes(results);
    }

    /**
     * False when no back subscriber is registered or the registry has been destroyed; otherwise
     * the registry's dispatchUp decides.
     */
    public boolean isBackHandled() {
        return ((TaskPresenter)this.viewModel).isBackHandled();
    }

    /**
     * Same rule as isBackHandled, but the registry's dispatchBack decides.
     */
    public boolean hasBackHandlers() {
        return ((TaskPresenter)this.viewModel).hasBackHandlersPending();
    }

    // implementation of TaskPresenter.TaskView

    @Override
    public void showTaskDetails(final Task task, final InterceptingWebViewClient.PageListener pageListener) {
        // If the fragment is detached, the request is dropped. Otherwise it is posted to the UI
        // thread because the presenter may call this from another thread.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TaskFragment.this.view != null) {
                        // The registry is injected before the task loads, so modules are in place
                        // when the page runs.
                        TaskFragment.this.view.inject(((TaskPresenter)TaskFragment.this.viewModel).getScreen());
                        // The wrapper tolerates a null pageListener; the presenter uses this to
                        // hide its progress indicator when the page finishes.
                        TaskFragment.this.view.loadTask(task, new InterceptingWebViewClient.PageListener() {
                            @Override
                            public void onPageFinished(String url) {
                                if (pageListener != null) {
                                    pageListener.onPageFinished(url);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void showProgress(final String script) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TaskFragment.this.view != null) {
                        // Runs JavaScript in the page; the presenter's invokeCallback uses this to
                        // call window.callbacks entries asynchronously.
                        TaskFragment.this.view.evaluateScript(script);
                    }
                }
            });
        }
    }

    @Override
    public void showSnackbar(String message, String buttonLabel, View.OnClickListener clickListener) {
        // first of all close a currently open snackbar
        if (this.snackbar != null) {
            // Only one snackbar is kept at a time. A call with a null message therefore just
            // clears the current one, which the presenter's destroy relies on.
            this.snackbar.dismiss();
        }

        if (this.getView() != null && message != null) {
            // LENGTH_INDEFINITE keeps the bar visible until it is replaced or dismissed here.
            this.snackbar = Snackbar.make(this.getView(), message, Snackbar.LENGTH_INDEFINITE);

            // An action button is added only when both the label and the listener are given.
            if (buttonLabel != null && clickListener != null) {
                this.snackbar.setAction(buttonLabel, clickListener);
                this.snackbar.setActionTextColor(ContextCompat.getColor(this.getContext(), R.color.primary_action));
            }

            this.snackbar.show();
        }
    }

    @Override
    public void showToast(String message, int length) {
        Toast.makeText(this.getContext(), message, length).show();
    }


    @Override
    public void setScrollingEnabled(boolean enabled) {
        if (this.view != null) {
            this.view.setScrollEnabled(enabled);
        }
    }

    @Override
    public void setActionBarTitle(String name) {
        if (this.listener != null) {
            this.listener.setTitle(name);
        }
    }

    @Override
    public void refreshOptionsMenu() {
        if (this.getActivity() != null) {
            // Invalidating makes the menu rebuild, so onCreateOptionsMenu runs populateMenu again
            // with the presenter's latest toolbar items.
            this.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void setActionBarVisibility(int visibility) {
        if (this.listener != null) {
            this.listener.setNavigationVisibility(visibility);
        }
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // The presenter enables this when the first back subscriber arrives and disables it when
        // the last one leaves.
        if (this.listener != null) {
            this.listener.setBackButtonVisible(enabled);
        }
    }
}
