/*
 * Main task screen, which sends navigation, results and session events through a
 * TaskOverviewViewModel. createViewModel builds the view model and data-binds the layout. onCreate
 * and onNewIntent pass the launch URI to the view model and fall back to the intro screen when it
 * is rejected. Most listener and navigator callbacks forward straight to the view model. New
 * intents, focus changes and permission results are also handed to the current task fragment when
 * one exists.
 */
package com.belritra.scandium.ui.taskoverview;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belritra.scandium.R;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.databinding.ActivityTaskOverviewBinding;
import com.belritra.scandium.services.managed.ActiveUser;
import com.belritra.scandium.ui.intro.IntroActivity;
import com.belritra.scandium.ui.navigation.FragmentStateActivityViewModel;
import com.belritra.scandium.ui.navigation.ViewModelActivity;
import com.belritra.scandium.ui.task.TaskFragment;
import com.belritra.scandium.ui.taskoverview.actions.RequestListPresenter;

import java.util.List;

import javax.inject.Inject;

public class TaskOverviewActivity extends ViewModelActivity implements
        ActiveUser,
        TaskFragment.Listener,
        RequestListPresenter.OnRequestClickListener,
        TaskOverviewViewModel.Callbacks,
        TaskOverviewPresenter.TaskOverviewNavigator {

    /**
     * Bound to the main looper, so the posted app bar redraws run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected ActivityTaskOverviewBinding binding;

    @Inject
    BelritraBootstrap sessionManager;

    /**
     * The view model is built through initViewModel, which also assigns binding.
     */
    @Override
    protected FragmentStateActivityViewModel createViewModel(List ids) {
        return initViewModel(ids);
    }

    /**
     * Injection runs before super.onCreate, so sessionManager is set before anything the base
     * class does. binding is used after super.onCreate, so it must already have been assigned
     * through initViewModel by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getComponent().inject(this);
        super.onCreate(savedInstanceState);

        // initialize layout.
        binding.toolbar.setTitle("");
        setSupportActionBar(binding.toolbar);

        // handle deep-links.
        routeIntent(getIntent());
    }

    /**
     * The view model is created first so that binding.setViewModel can attach it right after the
     * content view is set. The method is protected, so a subclass can supply its own view model.
     */
    protected TaskOverviewViewModel initViewModel(List ids) {
        TaskOverviewViewModel viewModel = new TaskOverviewViewModel(getComponent(), ids, this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_task_overview);
        binding.setViewModel(viewModel);
        return viewModel;
    }

    /**
     * The task fragment is looked up after routing, so it is the one the view model holds once the
     * new identifier has been handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // handle deep-links.
        routeIntent(intent);

        TaskFragment taskFragment = ((TaskOverviewViewModel) viewModel).getTaskFragment();
        if (taskFragment != null) {
            taskFragment.handleNewIntent(intent);
        }
    }

    /**
     * getDataString may be null when the intent carries no data. If handleLaunch rejects the
     * identifier, the same data URI goes to IntroActivity without animation, and this activity
     * finishes.
     */
    private void routeIntent(Intent intent) {
        String identifier = intent.getDataString();
        if (!((TaskOverviewViewModel) viewModel).handleLaunch(identifier)) {
            Intent newIntent = new Intent(this, IntroActivity.class);
            newIntent.setData(intent.getData());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(newIntent);
            finish();
        }
    }

    /**
     * The task fragment is interactive only while this window has focus, for example not while a
     * dialog holds it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TaskFragment taskFragment = ((TaskOverviewViewModel) viewModel).getTaskFragment();
        if (taskFragment != null) {
            taskFragment.setInteractive(hasFocus);
        }
    }

    /**
     * Sends the two-argument form into the three-argument one, so every request passes through the
     * view model.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

    /**
     * The view model may replace the request code. The replaced code is what onActivityResult
     * receives and hands back to dispatchActivityResult.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        int newCode = ((TaskOverviewViewModel) viewModel).startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, newCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((TaskOverviewViewModel) viewModel).dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TaskFragment taskFragment = ((TaskOverviewViewModel) viewModel).getTaskFragment();
        if (taskFragment != null) {
            taskFragment.forwardPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true, consuming the event, whenever the view model reports it could scroll up within
     * the task.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // viewModel handles back navigation within sub-task.
        if (!((TaskOverviewViewModel) viewModel).canScrollTaskUp()) {
            return super.onSupportNavigateUp();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // viewModel handles back navigation within sub-task.
        if (!((TaskOverviewViewModel) viewModel).canScrollTaskDown()) {
            super.onBackPressed();
        }
    }

    /**
     * On API 19 and below, five redraws are posted at 200, 400, 600, 800 and 1000 ms after the
     * change.
     */
    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // on API 19 and below, redraw the app bar a few times after the back stack change
        if (Build.VERSION.SDK_INT <= 19) {
            for (int i = 1; i <= 5; i++) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.appBar.invalidate();
                    }
                }, i * 200);
            }
        }
    }

    @Override
    public void onTaskSelected(String taskId) {
        ((TaskOverviewViewModel) viewModel).openTaskById(taskId);
    }

    @Override
    public void onDbStatusClicked() {
        ((TaskOverviewViewModel) viewModel).showDbStatus();
    }

    @Override
    public void onAboutClicked() {
        ((TaskOverviewViewModel) viewModel).showAbout();
    }

    @Override
    public void onDeferredStatusClicked() {
        ((TaskOverviewViewModel) viewModel).showDeferredStatus();
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        setRequestedOrientation(newOrientation);
    }

    /**
     * Navigation visibility maps to the view model's status visibility, and back button visibility
     * maps to its task visibility.
     */
    @Override
    public void setNavigationVisibility(int visibility) {
        ((TaskOverviewViewModel) viewModel).setStatusVisibility(visibility);
    }

    @Override
    public void setTitle(String title) {
        ((TaskOverviewViewModel) viewModel).setTitle(title);
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        ((TaskOverviewViewModel) viewModel).updateTaskVisibility(visible);
    }

    /**
     * Calls the base back handling directly, skipping the in-task scrolling check in this class's
     * onBackPressed.
     */
    @Override
    public void onFinish() {
        super.onBackPressed();
    }

    /**
     * Logs out first, then starts the intro screen with NEW_TASK and CLEAR_TASK. This removes this
     * activity and its back stack, and the intent carries EXTRA_FORCE_DISCONNECT set to true.
     */
    @Override
    public void onSessionExpired() {
        sessionManager.getSyncManager().logout();

        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_FORCE_DISCONNECT", true);
        startActivity(intent);
    }

    /**
     * Passes the barcode string to loadTaskList as given; this method belongs to none of the
     * implemented interfaces.
     */
    public void mockBarcodes(String barcodes) {
        ((TaskOverviewViewModel) viewModel).loadTaskList(barcodes);
    }

    @Override
    public void onRequestClicked(String requestId) {
        ((TaskOverviewViewModel) viewModel).showDeferredDetail(requestId);
    }
}
