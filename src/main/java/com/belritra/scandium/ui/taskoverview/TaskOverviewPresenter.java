/*
 * Drives the task overview screen by filling a list adapter with the cached tasks, adding a
 * local-development entry when the config grants that permission and an IP is stored, and by
 * exposing observable visibility and alpha values for the layout. Cache changes and the completion
 * of the local-dev dialog each post a message to a background HandlerThread. That thread reloads
 * the list, diffs it against the previous one with DiffUtil, and blocks until the main thread has
 * applied the result to the adapter. onPause detaches from the cache and quits that thread, and
 * onResume reattaches, starts a new thread seeded with the last list and requests a refresh. It
 * also builds the options menu from the device config and the stored orientation, and routes menu
 * choices to the navigator, dialogs and preferences.
 */
package com.belritra.scandium.ui.taskoverview;

import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.backend.task.TaskCache;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.common.LocalDevDialog;
import com.belritra.scandium.ui.theme.ThemeColors;
import com.belritra.scandium.ui.theme.ThemePresenter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class TaskOverviewPresenter implements TaskCache.TaskCacheListener, ThemePresenter.ThemeListener {
	@Inject
	EventReporter eventReporter;
	@Inject
	BelritraBootstrap dataManager;
	@Inject
	ResourceProvider logger;
	@Inject
	LocalDevDialog localDevSettings;
	@Inject
	ThemePresenter router;
	@Inject
	AppDialogs session;
	@Inject
	DevicePreferences preferences;

	private final TaskOverviewCallbacks callbacks;
	private final TaskOverviewNavigator navigator;
	private final TaskOverviewAdapter adapter;
	private final Handler mainHandler;
	private TaskListUpdater updater;
	private boolean updaterStopped = false;

	/**
	 * Starts at 0, which is View.VISIBLE; loadTasks switches it together with emptyVisibility.
	 */
	public ObservableInt listVisibility = new ObservableInt(0);
	/**
	 * Full opacity until dimContent lowers it to 0.4.
	 */
	public ObservableFloat dimAlpha = new ObservableFloat(1);
	public ObservableInt emptyVisibility = new ObservableInt(View.GONE);

	/**
	 * While true, item clicks are dropped and onResume reports the trial-expired message.
	 */
	private boolean dimmed = false;

	public TaskOverviewPresenter(@NonNull UiComponent component, @NonNull TaskOverviewCallbacks callbacks, @Nullable TaskOverviewNavigator navigator) {
		// Must run first, because every later step reads injected fields.
		component.inject(this);
		this.callbacks = callbacks;
		this.navigator = navigator;
		this.adapter = new TaskOverviewAdapter(component, new TaskOverviewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, String taskUri) {
				if (!dimmed && navigator != null) {
					navigator.onTaskSelected(taskUri);
				}
			}
		});
		this.mainHandler = new Handler(Looper.getMainLooper());
		// Creating the updater starts its thread, runs the first loadTasks on this calling thread
		// and hands the list to the adapter.
		this.updater = new TaskListUpdater(loadTasks());

		router.setListener(this);
		dataManager.getDataService().getCacheManager().addListener(this);

		// An expired trial dims the list at creation, so taps never reach the navigator.
		if (dataManager.getDeviceAccessManager().isTrial()
				&& dataManager.getDeviceAccessManager().getDeviceAccess().isTrialExpired()) {
			dimContent();
		}
	}

	public void onResume() {
		router.register();
		if (updaterStopped) {
			updaterStopped = false;
			dataManager.getDataService().getCacheManager().addListener(this);
			// A quit HandlerThread cannot be restarted, so a new one is built. It is seeded with
			// the last list so the next diff compares against what the adapter already shows.
			updater = new TaskListUpdater(updater.tasks);
			requestUpdate();
		}
		// Said once the fragment has its view (this runs from its onStart), which the message needs.
		if (dimmed) {
			callbacks.onProgress(R.string.trial_expired, -2);
		}
	}

	public void trackScreen() {
		eventReporter.reportScreen(R.string.screen_activity_overview);
	}

	public void onPause() {
		router.unregister();
		// The cache outlives this screen, so it must not keep the presenter. onResume adds it
		// again and reloads the list.
		dataManager.getDataService().getCacheManager().removeListener(this);
		updater.quit();
		updaterStopped = true;
	}

	public TaskOverviewAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Message code 1 is the only one UpdateHandler acts on; it triggers a reload and a diff on the
	 * updater thread.
	 */
	private synchronized void requestUpdate() {
		updater.handler.sendMessage(updater.handler.obtainMessage(1));
	}

	/**
	 * Runs on the constructor's thread for the first load and on the updater thread afterwards,
	 * and sets the empty and list visibility as a side effect.
	 */
	private List<Task> loadTasks() {
		DataService dataService = dataManager.getDataService();
		DeviceConfig deviceConfig = dataService.getAssetStore().getConfig();
		String devIp = localDevSettings.getStoredIp();

		List<Task> tasks = dataService.getCacheManager().getTasks();
		if (deviceConfig.hasPermission("access_local_development") && devIp != null) {
			tasks.add(new Task("0", logger.getString(R.string.dev_task_title),
					String.format(Locale.US, logger.getString(R.string.dev_task_description), localDevSettings.getStoredIp())));
		}

		// An empty result hides the list with INVISIBLE rather than GONE and shows the empty view
		// instead.
		if (tasks.size() > 0) {
			emptyVisibility.set(View.GONE);
			listVisibility.set(View.VISIBLE);
		} else {
			emptyVisibility.set(View.VISIBLE);
			listVisibility.set(View.INVISIBLE);
		}

		return tasks;
	}


	private LocalDevDialog.Callback devModeListener = new LocalDevDialog.Callback() {
		@Override
		public void onComplete() {
			callbacks.onRefresh();
			requestUpdate();
		}
	};

	public void createOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_main, menu);

		// online options
		DeviceConfig deviceConfig = dataManager.getDataService().getAssetStore().getConfig();
		DeviceConfig.Security security = deviceConfig.getSecurity();
		// Log out appears only for trial devices whose config has no security section or whose
		// security section allows disconnecting.
		if (dataManager.getDeviceAccessManager().isTrial() && (security == null || security.hasDisconnectOption())) {
			menu.findItem(R.id.action_log_out).setVisible(true);
		}

		// developer options
		if (deviceConfig.hasPermission("access_local_development")) {
			// Exactly one of enable and disable is shown, chosen by whether an IP is stored.
			if (localDevSettings.getStoredIp() == null) {
				menu.findItem(R.id.action_enable_local_dev).setVisible(true);
			} else {
				menu.findItem(R.id.action_disable_local_dev).setVisible(true);
			}
		}

		DeviceConfig.Services services = deviceConfig.getServices();
		if(services != null) {
			DeviceConfig.StorageService storage = services.getStorage();
			if (storage != null && storage.getObjects() != null && storage.getObjects().size() > 0) {
				menu.findItem(R.id.action_db_status).setVisible(true);
			}
		}

		menu.findItem(R.id.action_deferred_status).setVisible(true);

		String appAbout = deviceConfig.getAppAbout();
		if (appAbout != null && !appAbout.isEmpty()) {
			menu.findItem(R.id.action_about).setVisible(true);
		}

		// stored orientation: 0 = landscape, 1 = portrait
		Integer currentOrientation = preferences.getInteger("com.belritra.scandium.ORIENTATION", "com.belritra.scandium.CURRENT_ORIENTATION");
		// A missing value counts the same as 1, so only the "to landscape" item is offered.
		if (currentOrientation != null && currentOrientation == 0) {
			menu.findItem(R.id.action_to_portrait).setVisible(true);
		} else {
			menu.findItem(R.id.action_to_landscape).setVisible(true);
		}
	}

	/**
	 * Returns false for unknown items so the caller can pass them to other handlers.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.action_enable_local_dev:
				eventReporter.reportEvent(R.string.event_category_user_interaction, R.string.event_action_activities, R.string.event_label_local_dev_enabled);
				localDevSettings.show(devModeListener);
				break;
			case R.id.action_disable_local_dev:
				eventReporter.reportEvent(R.string.event_category_user_interaction, R.string.event_action_activities, R.string.event_label_local_dev_disabled);
				localDevSettings.reset(devModeListener);
				break;
			case R.id.action_to_landscape:
				setOrientation(0);
				break;
			case R.id.action_to_portrait:
				setOrientation(1);
				break;
			case R.id.action_db_status:
				if (navigator != null) {
					navigator.onDbStatusClicked();
				}
				break;
			case R.id.action_deferred_status:
				if (navigator != null) {
					navigator.onDeferredStatusClicked();
				}
				break;
			case R.id.action_about:
				if (navigator != null) {
					navigator.onAboutClicked();
				}
				break;
			case R.id.action_log_out:
				session.showLogoutDialog();
				break;
			default:
				handled = false;
		}
		return handled;
	}

	/**
	 * Stores the value that createOptionsMenu reads next time to decide which orientation item to
	 * show.
	 */
	private void setOrientation(int currentOrientation) {
		if (navigator != null) {
			navigator.onOrientationChanged(currentOrientation);
		}
		preferences.putValue("com.belritra.scandium.ORIENTATION", "com.belritra.scandium.CURRENT_ORIENTATION", Integer.valueOf(currentOrientation));
	}

	@Override
	public void onDataChanged(ThemeColors colors) {
		// Reacts only when the flag check passes; notifyDataSetChanged then redraws every row with
		// the new colors.
		if (colors.hasFlag(44L)) {
			adapter.setColors(colors.getColor(32), colors.getColor(4), colors.getColor(8));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onChanged(TaskCache tasks, boolean stateChanged) {
		// Both arguments are ignored, so any cache change leads to a full reload and diff.
		requestUpdate();
	}

	public void dimContent() {
		dimmed = true;
		dimAlpha.set(0.4f);
	}

	public interface TaskOverviewNavigator {
		void onTaskSelected(String taskUri);

		void onDbStatusClicked();

		void onDeferredStatusClicked();

		void onAboutClicked();

		void onOrientationChanged(int currentOrientation);
	}

	public interface TaskOverviewCallbacks {
		void onRefresh();        // request list update

		void onProgress(int progressMessage, int progressDialogType);
	}

	public class TaskListUpdater extends HandlerThread {
		public UpdateHandler handler;
		public List<Task> tasks;

		public TaskListUpdater(List<Task> tasks) {
			super("TaskListUpdater");
			// Must come before getLooper, which returns null for a thread that has not been
			// started and otherwise waits until the looper exists.
			start();

			this.handler = new UpdateHandler(getLooper());
			this.tasks = tasks;
			adapter.setTasks(tasks);
		}

		private class UpdateHandler extends Handler {
			public UpdateHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// load new data set
						final List<Task> newTasks = loadTasks();
						// calculate diff
						final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new TaskDiffCallback(tasks, newTasks));
						// Replaced before the main thread applies it, so the next diff uses the
						// new list as its base.
						tasks = newTasks;

						// push the changes to the main thread
						final CountDownLatch latch = new CountDownLatch(1);
						// With an old list [A, B] and a new list [A, B, C], and assuming
						// TaskDiffCallback matches A and B, the diff dispatched here is a single
						// insert at position 2.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								adapter.setTasks(newTasks);
								diff.dispatchUpdatesTo(adapter);
								latch.countDown();
							}
						});
						try {
							// wait until the main thread has applied the update
							latch.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						break;
				}
			}
		}
	}
}
