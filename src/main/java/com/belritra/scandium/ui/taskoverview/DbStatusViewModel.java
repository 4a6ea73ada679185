/*
 * Shows the replication and storage state of the local database. It listens to the data storage
 * service, its replication worker and the theme presenter, and turns their callbacks into
 * observable fields that the bound layout renders. start registers the theme listener and binds
 * the service, adding this object as a listener once bound; stop undoes both. Disk usage is
 * measured at construction and after each sync, push and pull states follow state changes, and the
 * change log text is rebuilt whenever data changes. A manual refresh restarts the worker and
 * queues a visibility check two minutes later on one background thread.
 */
package com.belritra.scandium.ui.taskoverview;

import android.content.Context;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.datastorage.DataStorageBinder;
import com.belritra.scandium.datastorage.DataStorageService;
import com.belritra.scandium.datastorage.database.worker.ReplicationWorker;
import com.belritra.scandium.datastorage.log.EventLog;
import com.belritra.scandium.datastorage.log.LogEntry;
import com.belritra.scandium.ui.ServiceBinding;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.theme.ThemeColors;
import com.belritra.scandium.ui.theme.ThemePresenter;
import com.belritra.scandium.logging.ResourceProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class DbStatusViewModel implements DataStorageService.Listener, ReplicationWorker.SyncListener, ThemePresenter.ThemeListener {

    /**
     * Static, so every instance shares the time of the last manual refresh. At its initial 0 the
     * two-minute window in updateVisibility has always passed.
     */
    private static long lastRefreshTime = 0;
    /**
     * The single thread that runs the delayed visibility checks queued by scheduleRefresh.
     */
    private final ScheduledThreadPoolExecutor refreshExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Guarded by synchronized(this) in scheduleRefresh; it holds the one pending check so that a
     * newer refresh can cancel it.
     */
    private ScheduledFuture pendingRefresh = null;

    @Inject
    @Named("application")
    Context context;
    @Inject
    ThemePresenter theme;
    @Inject
    ResourceProvider resources;
    @Inject
    ServiceBinding<DataStorageBinder> serviceHolder;

    // variables to bind with the view. Simply updating them causes the connected views to be refreshed.
    public final ObservableField<String> stateText = new ObservableField<>(ReplicationWorker.SyncState.STOPPED.name());
    public final ObservableInt stateColor = new ObservableInt();
    public final ObservableField<String> pullStateText = new ObservableField<>(ReplicationWorker.SyncState.STOPPED.name());
    public final ObservableInt pullStateColor = new ObservableInt();
    public final ObservableField<String> diskUsage = new ObservableField<>("0/0");
    public final ObservableField<String> changesText = new ObservableField<>();
    public final ObservableInt progress = new ObservableInt();
    public final ObservableInt progressVisibility = new ObservableInt(View.GONE);
    public final ObservableInt spinnerVisibility = new ObservableInt(View.VISIBLE);

    /**
     * The theme listener is attached here, but theme callbacks only begin after start calls
     * register. Disk usage is measured once so the field has real values before the first sync.
     */
    public DbStatusViewModel(UiComponent component) {
        component.inject(this);
        stateColor.set(resources.getColor(R.color.sync_state_stopped));
        pullStateColor.set(resources.getColor(R.color.sync_state_stopped));
        theme.setListener(this);
        refreshDiskUsage();
    }

    public void start() {
        theme.register();
        // The worker listener is added only if the binder already has a worker when the binding
        // completes.
        serviceHolder.bind(DataStorageService.class, new ServiceBinding.ServiceBindingCallback<DataStorageBinder>() {
            @Override
            public void onServiceBound(DataStorageBinder service) {
                if (service.getWorker() != null) {
                    service.getWorker().addListener(DbStatusViewModel.this);
                }
                service.addListener(DbStatusViewModel.this);
            }
        });
    }

    /**
     * Undoes start: it unregisters the theme, removes this object from the worker and the binder
     * if still bound, then unbinds.
     */
    public void stop() {
        theme.unregister();
        DataStorageBinder service = serviceHolder.getBinder();
        if (service != null) {
            if (service.getWorker() != null) {
                ReplicationWorker worker = service.getWorker();
                if (worker != null) {
                    worker.removeListener(this);
                }
            }
            service.removeListener(this);
        }
        serviceHolder.unbind();
    }

    /**
     * With lastRefreshTime 0 and push state RUNNING, both indicators are shown. Within two minutes
     * of a refresh only the progress is hidden, and the spinner stays as onRefreshClick left it.
     */
    private void updateVisibility() {
        ReplicationWorker.SyncState state = ReplicationWorker.SyncState.valueOf(stateText.get());
        // show progress if it's been a while and we're still replicating
        if (System.currentTimeMillis() >= lastRefreshTime + (2*60*1000) &&
                state == ReplicationWorker.SyncState.RUNNING) {
            spinnerVisibility.set(View.VISIBLE);
            progressVisibility.set(View.VISIBLE);
        } else {
            progressVisibility.set(View.GONE);
        }
    }

    private void refreshDiskUsage() {
        String usage = "?";
        String totalFree = "?";

        // find the main database file
        File main = null;
        // If several files start with the prefix, the last one in listFiles order is used.
        for (File entry : context.getFilesDir().listFiles()) {
            if (entry.getName().startsWith("main-database")) {
                main = entry;
            }
        }

        if (main != null && main.exists()) {
            // Sizes use decimal units: 2,400,000 bytes gives 2400 KB, which is above 1000 and so
            // shows as "2 MB".
            long bytes = measureSize(main) / 1000;
            // above 1000 KB, switch to MB
            if (bytes > 1000) {
                usage = String.format(Locale.US, "%.0f MB", (double) bytes / 1000);
            } else {
                usage = String.format(Locale.US, "%.0f KB", (double) bytes);
            }

            // This is the free space on the file's partition in MB: 5,300,000,000 bytes gives
            // 5300, shown as "5.30 GB".
            bytes = main.getFreeSpace() / 1000000;
            if (bytes > 1000) {
                totalFree = String.format(Locale.US, "%.2f GB", (double) bytes / 1000);
            } else {
                totalFree = String.format(Locale.US, "%.0f MB", (double) bytes);
            }
        }
        // Both values stay "?" when no matching file exists.
        diskUsage.set(String.format(Locale.US, resources.getString(R.string.disk_usage), usage, totalFree));
    }

    /**
     * Recursively sums file lengths: a missing path counts as 0, and a directory contributes the
     * total of its children.
     */
    private long measureSize(File file) {
        long total = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    total += measureSize(child);
                }
            } else /* is file */ {
                total += file.length();
            }
        }
        return total;
    }

    /**
     * Only disk usage is refreshed on each sync; the counts passed in are not shown.
     */
    @Override
    public void onSync(int processed, int total, int failed, int success) {
        refreshDiskUsage();
    }

    /**
     * "PUSH" drives the main state fields and "PULL" drives the pull fields. Any other connection
     * id changes neither, but visibility is still re-evaluated, and that check reads only the push
     * state.
     */
    @Override
    public void onStateChange(ReplicationWorker.SyncState oldState, ReplicationWorker.SyncState newState, String connectionId) {
        if (connectionId.equals("PUSH")) {
            stateText.set(newState.name());
            stateColor.set(resources.getColor(colorForState(newState)));
        } else if (connectionId.equals("PULL")) {
            pullStateText.set(newState.name());
            pullStateColor.set(resources.getColor(colorForState(newState)));
        }
        updateVisibility();
    }

    @Override
    public void onError(Throwable error, String connectionId) {
        // ignore
    }

    /**
     * OFFLINE and STARTUP share one colour; STOPPED and any state not listed fall back to the
     * stopped colour.
     */
    private int colorForState(ReplicationWorker.SyncState state) {
        int colorId;
        switch (state) {
            case OFFLINE:
            case STARTUP:
                colorId = R.color.sync_state_offline;
                break;
            case IDLE:
                colorId = R.color.sync_state_idle;
                break;
            case RUNNING:
                colorId = R.color.sync_state_running;
                break;
            case STOPPED:
            default:
                colorId = R.color.sync_state_stopped;
        }
        return colorId;
    }

    /**
     * Entries are walked from last to first, and a day label is added whenever an entry's day
     * differs from the previous line's, so the first line gets no label. Two entries on different
     * days give the first entry's line, then a blank line, the second day's label and the second
     * entry's line.
     */
    @Override
    public void onDataChanged(@Nullable EventLog changes) {
        if (changes == null) {
            return;
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss  ", Locale.US);
        String output = "";
        String day = null;

        // Copying gives the loop a fixed snapshot even if changes.entries is modified meanwhile.
        List<LogEntry> entries = new ArrayList<>(changes.entries);
        for (int i = entries.size() - 1; i >= 0; i--) {
            LogEntry entry = entries.get(i);
            Date date = new Date(entry.timestamp);
            String entryDay = dayFormat.format(date);
            if (day != null) {
                // add a new day label
                if (!day.equals(entryDay)) {
                    output += "\n" + entryDay + "\n";
                }
            }
            day = entryDay;
            output += timeFormat.format(date) + describeEntry(entry) + "\n";
        }
        changesText.set(output);
    }

    /**
     * Only completed-changes events and the three error events produce text. The wording is chosen
     * by pull or push direction and formatted with entry.value; any other event gives an empty
     * string, so its line shows only the time.
     */
    private String describeEntry(LogEntry entry) {
        boolean pull = entry.direction == ReplicationWorker.SyncDirection.PULL;
        String description = "";
        switch (entry.event) {
            case CHANGES_COMPLETED:
                description = String.format(
                        Locale.US,
                        (pull ? resources.getString(R.string.pull_successful) :
                                resources.getString(R.string.push_successful)),
                        entry.value);
                break;
            case ERROR_UNKNOWN:
            case ERROR_NETWORK_GENERAL:
            case ERROR_NETWORK_TIMEOUT:
                description = String.format(
                        Locale.US,
                        (pull ? resources.getString(R.string.pull_unknown_error) :
                                resources.getString(R.string.push_unknown_error)),
                        entry.value);
                break;
        }
        return description;
    }

    /**
     * The progress value is read from the theme colours only when the flag is present; otherwise
     * it keeps its last value.
     */
    @Override
    public void onDataChanged(ThemeColors colors) {
        if (colors.hasFlag(32L)) {
            progress.set(colors.getColor(32));
        }
    }

    /**
     * Does nothing unless the service is bound and has a worker. The spinner hides at once and
     * returns only when a later updateVisibility finds the push state still RUNNING after the
     * two-minute window.
     */
    public void onRefreshClick(View v) {
        if (serviceHolder.getBinder() != null && serviceHolder.getBinder().getWorker() != null) {
            serviceHolder.getBinder().getWorker().restart();
            lastRefreshTime = System.currentTimeMillis();
            spinnerVisibility.set(View.INVISIBLE); // immediate feedback
            scheduleRefresh();
        }
    }

    /**
     * cancel(false) lets a check that is already running finish, and repeated clicks leave a
     * single check due two minutes after the last click.
     */
    private void scheduleRefresh() {
        synchronized (this) {
            if (pendingRefresh != null) {
                pendingRefresh.cancel(false);
            }
            pendingRefresh = refreshExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    updateVisibility();
                }
            }, 2, TimeUnit.MINUTES);
        }
    }
}
