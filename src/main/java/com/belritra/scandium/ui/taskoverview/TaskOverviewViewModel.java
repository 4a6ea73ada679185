/*
 * Drives the activity that hosts the task overview. It keeps a stack of Screen entries, each tied
 * to a fragment class, and moves between them with navigateTo. handleLaunch is the entry point: it
 * reports the orientation, and for a paired device with a customer name and auth mode NONE it
 * starts a background download, then routes links or opens the single task or the overview, and
 * finally checks for updates. Activity results pass through a request-code remapping table to the
 * TaskFragment. Callbacks report orientation, session expiry and home-as-up state to the activity.
 */
package com.belritra.scandium.ui.taskoverview;

import android.content.Intent;
import android.databinding.ObservableInt;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.services.scanner.BarcodeResult;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.theme.ThemeColors;
import com.belritra.scandium.ui.navigation.ActivityViewModel;
import com.belritra.scandium.ui.navigation.BaseFragment;
import com.belritra.scandium.ui.navigation.FragmentStateActivityViewModel;
import com.belritra.scandium.ui.task.TaskFragment;
import com.belritra.scandium.ui.taskoverview.actions.RequestDetailFragment;
import com.belritra.scandium.ui.taskoverview.actions.RequestListFragment;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TaskOverviewViewModel extends ActivityViewModel<TaskOverviewViewModel.Screen> {
    public final ObservableInt topBarVisibility = new ObservableInt(View.VISIBLE);
    /**
     * Holds a height rather than a View visibility constant: it starts at the action bar height
     * and setStatusVisibility sets it to 0 for GONE.
     */
    public final ObservableInt bottomBarVisibility = new ObservableInt();

    @Inject EventReporter eventReporter;

    @Inject AppInfo deviceState;
    @Inject DevicePreferences preferences;
    @Inject LocalDevDialog navigator;
    @Inject Gson gson;
    @Inject ResourceProvider dataFetcher;
    @Inject ScreenMetrics dataStore;
    @Inject BelritraBootstrap taskRepository;
    @Inject AppDialogs fragmentRouter;

    private final UpdateChecker stateHelper;

    private final Callbacks callbacks;
    /**
     * Set once a configuration change happens while TASK is on top; later changes on other screens
     * then also clear the title.
     */
    private boolean taskOpened = false;

    /**
     * The counter cycles through 1 to 1000, and requestCodes maps each such substitute code to the
     * caller's original code above 1000.
     */
    private int requestCodeCounter = 0;
    private Map<Integer, Integer> requestCodes = new HashMap<>();

    public TaskOverviewViewModel(@NonNull UiComponent uiComponent, @NonNull List<Screen> initialScreens, @NonNull Callbacks callbacks) {
        super(uiComponent, initialScreens, callbacks);
        this.callbacks = callbacks;
        this.stateHelper = new UpdateChecker(uiComponent);
        // dataStore is used here, so field injection must already have happened when the super
        // constructor returns.
        this.bottomBarVisibility.set(dataStore.getActionBarHeight());
    }

    @Override protected void inject(UiComponent component) {
        component.inject(this);
    }

    /**
     * Returns true only when the launch is handled here, which needs a paired device, a customer
     * name in the config and auth mode NONE. In every other case only the orientation callback
     * runs, and the caller deals with the launch.
     */
    public boolean handleLaunch(String action) {
        DataService dataService = taskRepository.getDataService();
        final AuthService.AuthMode mode = taskRepository.getSyncManager().getAuthMode();

        // Read the orientation settings
        Integer lastOrientation = preferences.getInteger("com.belritra.scandium.ORIENTATION", "com.belritra.scandium.CURRENT_ORIENTATION");
        // Only a stored 0 selects orientation 0; a missing value or any other number falls back to
        // 1.
        if (lastOrientation != null && lastOrientation == 0) {
            callbacks.onOrientationChanged(0);
        } else {
            callbacks.onOrientationChanged(1);
        }

        // Navigate to the task or to the overview
        if (taskRepository.getDeviceAccessManager().isPaired() &&
                dataService.getAssetStore().getConfig().getCustomerName() != null &&
                mode == AuthService.AuthMode.NONE) {

            // Start the data download in the background.
            scheduleBackgroundDownload();

            // Invitation and device activation links are handled by the dialogs
            if (action != null && (action.contains("/invitation/") || action.contains("/device_activation"))) {
                // An action containing /invitation/ or /device_activation shows the
                // already-connected dialog and does not navigate.
                fragmentRouter.showDeviceAlreadyConnectedDialog();
            } else {
                navigateToTaskOrOverview();
            }

            stateHelper.checkForUpdate();
            return true;
        }
        return false;
    }

    private void navigateToTaskOrOverview() {
        Task task = getSingleTask();
        // The overview is pushed onto an empty stack when the cache does not hold exactly one
        // task, or when there is no customer token. Example: one task and a token skip the
        // overview and open the task unanimated. One task and no token push the overview first,
        // and the check below opens the task animated, because the stack then holds just
        // TASK_OVERVIEW.
        if (stack.size() == 0 && (task == null || !deviceState.hasCustomerToken())) {
            navigateTo(TaskOverviewViewModel.Screen.TASK_OVERVIEW);
        }
        if (task != null && (stack.size() == 0 || (stack.size() == 1 && stack.peek() == TaskOverviewViewModel.Screen.TASK_OVERVIEW))) {
            // Open the single task directly when nothing else is shown yet
            openTask(task, !deviceState.hasCustomerToken());
        }
    }

    /**
     * languageChanged is evaluated before the call and stores the current language, so only the
     * first launch after a language switch passes true. An UNAUTHORIZED failure ends the session
     * through the callbacks; a DeviceAccessException thrown while starting the download is only
     * printed.
     */
    private void scheduleBackgroundDownload() {
        Logger.debug("TaskOverviewActivityViewModel", "Scheduling data download in the background");
        try {
            taskRepository.getSyncService().downloadConfigAndTasks(new DownloadService.DownloadCallback() {
                @Override public void onSuccess() {
                    Logger.debug("TaskOverviewActivityViewModel", "Background data download success");
                }

                @Override public void onFailure(JobsMonitor.Reason reason) {
                    Logger.debug("TaskOverviewActivityViewModel", "Background data download failure: " + reason);
                    if (reason == JobsMonitor.Reason.UNAUTHORIZED) {
                        callbacks.onSessionExpired();
                    }
                }
            }, true, languageChanged());
        } catch (DeviceAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve the last preferred language from the preferences. Compares with the
     * current device language and updates the preferences with the new value.
     *
     * @return True if the language has changed, otherwise false.
     */
    private boolean languageChanged() {
        boolean changed = false;
        String lastPreferredLanguage =
                preferences.getString("com.belritra.scandium.LANGUAGE", "com.belritra.scandium.LAST_PREFERRED_LANGUAGE");

        String javaDefaultLanguage = dataFetcher.getLocale().getLanguage();

        // When the stored value is null, equals returns false, so a missing entry also counts as a
        // change and gets stored.
        if (!javaDefaultLanguage.equals(lastPreferredLanguage)) {
            preferences.putValue(
                    "com.belritra.scandium.LANGUAGE", "com.belritra.scandium.LAST_PREFERRED_LANGUAGE", javaDefaultLanguage);
            changed = true;
        }

        return changed;
    }

    private @Nullable Task getSingleTask() {
        List<Task> openTasks = taskRepository.getDataService().getCacheManager().getTasks();
        // A task is returned only when the cache holds exactly one; zero tasks or two or more give
        // null.
        return openTasks.size() == 1 ? openTasks.get(0) : null;
    }

    public void openTaskById(@NonNull String taskId) {
        DataService dataService = taskRepository.getDataService();
        // getTask may yield null, and openTask then does nothing.
        openTask(dataService.getCacheManager().getTask(taskId), true);
    }

    /**
     * animated is inverted for navigateTo's third argument. Only a non-null task is navigated to
     * and reported as an activity start event.
     */
    public void openTask(@Nullable Task task, boolean animated) {
        if (task != null) {
            Bundle args = new Bundle();
            args.putSerializable("ARG_TASK", task);
            navigateTo(TaskOverviewViewModel.Screen.TASK, args, !animated);

            eventReporter.reportEvent(R.string.event_category_user_interaction, R.string.event_action_activities, R.string.event_label_activity_start);
        }
    }

    public void showDbStatus() {
        navigateTo(TaskOverviewViewModel.Screen.DB_STATUS);
    }

    public void showDeferredStatus() { navigateTo(TaskOverviewViewModel.Screen.DEFERRED_STATUS); }

    public void showDeferredDetail(String requestId) {
        Bundle args = new Bundle();
        args.putString("REQUEST_ID", requestId);

        navigateTo(TaskOverviewViewModel.Screen.DEFERRED_DETAIL, args);
    }

    public void showAbout() {
        navigateTo(TaskOverviewViewModel.Screen.ABOUT);
    }

    /**
     * A code above 1000 is replaced by the next counter value and remembered. Example: with the
     * counter at 1000, code 5000 becomes (1000 % 1000) + 1 = 1, and requestCodes maps 1 to 5000. A
     * code of 1000 or less is forwarded as it is and removes any mapping stored under it, so its
     * result is not translated. The return value is the code actually forwarded; with no
     * TaskFragment, nothing is started.
     */
    public int startActivityForResult(Intent intent, int requestCode) {
        if(requestCode > 1000) {
            requestCodeCounter = (requestCodeCounter % 1000) + 1;
            requestCodes.put(requestCodeCounter, requestCode);
            requestCode = requestCodeCounter;
        } else {
            requestCodes.remove(requestCode);
        }

        TaskFragment tfragfragment = getTaskFragment();
        if(tfragfragment != null) {
            tfragfragment.forwardStartActivity(intent, requestCode);
        }

        return requestCode;
    }

    protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Translates a remapped code back to the caller's original. Entries are removed when a
        // small code reuses their slot, and overwritten when the counter wraps.
        if(requestCodes.containsKey(requestCode)) {
            requestCode = requestCodes.get(requestCode);
        }

        // With no TaskFragment present, the result is dropped.
        TaskFragment tfragfragment = getTaskFragment();
        if(tfragfragment != null) {
            tfragfragment.forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onBeforePop(Screen screen) {
        super.onBeforePop(screen);
        if (screen == Screen.TASK) {
            eventReporter.reportEvent(R.string.event_category_user_interaction, R.string.event_action_activities, R.string.event_label_activity_stop);
        }
    }

    public void setStatusVisibility(int visibility) {
        topBarVisibility.set(visibility);
        // Example: View.GONE hides the top bar and sets the bottom value to 0; VISIBLE or
        // INVISIBLE restores the action bar height.
        bottomBarVisibility.set(visibility == View.GONE ? 0 : dataStore.getActionBarHeight());
    }

    public boolean canScrollTaskUp() {
        // This check, like the one in canScrollTaskDown, answers false unless TASK is on top, and
        // only then asks the TaskFragment found for that screen.
        if (stack.peek() != Screen.TASK) {
            return false;
        }
        TaskFragment task = (TaskFragment) findFragment(Screen.TASK);
        return task.isBackHandled();

    }

    public boolean canScrollTaskDown() {
        if (stack.peek() != Screen.TASK) {
            return false;
        }
        TaskFragment task = (TaskFragment) findFragment(Screen.TASK);
        return task.hasBackHandlers();

    }

    public void updateTaskVisibility(boolean visible) {
        if (deviceState.hasCustomerToken() &&
                taskRepository.getDataService().getCacheManager().getTasks().size() == 1) {
            // With exactly one task, pass the given value on
            callbacks.setHomeAsUpEnabled(visible);
        } else {
            // Otherwise always visible
            callbacks.setHomeAsUpEnabled(true);
        }
    }

    @Override public void onConfigurationChanged(int configuration) {
        super.onConfigurationChanged(configuration);
        // While TASK is on top, the theme colors are reset with an empty ThemeColors and
        // taskOpened is recorded; after that, changes on other screens clear the title as well.
        if (stack.size() > 0 && stack.peek() == Screen.TASK) {
            onDataChanged(new ThemeColors(null));
            taskOpened = true;
        } else if (taskOpened){
            setTitle("");
            onDataChanged(new ThemeColors(null));
        }
    }

    public TaskFragment getTaskFragment() {
        return (TaskFragment) this.findFragment(Screen.TASK);
    }

    public void loadTaskList(String data) {
        // Acts only with TASK on top: the string is parsed as a JSON list of BarcodeResult and
        // passed to the TaskFragment as mock barcodes.
        if(stack.peek() == Screen.TASK) {
            TaskFragment tfragfragment = (TaskFragment) this.findFragment(Screen.TASK);

            // The anonymous TypeToken subclass keeps the generic List<BarcodeResult> type, which a
            // plain class literal would lose to erasure.
            Type listType = new TypeToken<List<BarcodeResult>>() {}.getType();
            List<BarcodeResult> mockDetections = gson.fromJson(data, listType);
            tfragfragment.setMockBarcodes(mockDetections);
        }
    }

    /*
     * Base Screen types
     */

    public enum Screen implements FragmentStateActivityViewModel.FragmentDescriptor {
        TASK_OVERVIEW(TaskOverviewFragment.class),
        TASK(TaskFragment.class),
        DB_STATUS(DbStatusFragment.class),
        DEFERRED_STATUS(RequestListFragment.class),
        DEFERRED_DETAIL(RequestDetailFragment.class),
        ABOUT(AboutFragment.class);

        /**
         * The fragment class used for this screen, exposed through
         * FragmentDescriptor.getFragmentClass.
         */
        private Class<? extends BaseFragment> fragmentClass;

        Screen(Class<? extends BaseFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        @Override public Class<? extends BaseFragment> getFragmentClass() {
            return this.fragmentClass;
        }
    }

    /*
     * Callbacks to the Activity
     */

    public interface Callbacks extends ViewCallbacks {
        @Override
        void setHomeAsUpEnabled(boolean visible);
        /**
         * handleLaunch passes 0 only for a stored orientation of 0, and 1 otherwise.
         */
        void onOrientationChanged(int orientation);
        /**
         * Called when the background download fails with reason UNAUTHORIZED.
         */
        void onSessionExpired();
    }


}
