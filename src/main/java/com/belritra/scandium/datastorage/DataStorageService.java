/*
 * Runs a managed background service that owns at most one replication worker, built from a sync
 * schema carried in start or command extras, and keeps a persistent JSON event log of sync results
 * and errors. Incoming schemas pass through applyConfig, which validates them and then starts the
 * worker, hands a changed schema to the running worker, or shuts the worker down. The worker calls
 * back onSync, onStateChange and onError; totals from onSync become log entries when a direction
 * goes idle or the service is destroyed. Each entry is appended, pushed to every registered
 * listener and the whole log is rewritten to app storage. Errors also write a stack trace and a
 * logcat dump to dated folders on external storage.
 */
package com.belritra.scandium.datastorage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belritra.scandium.datastorage.database.worker.ReplicationWorker;
import com.belritra.scandium.datastorage.log.EventLog;
import com.belritra.scandium.datastorage.log.LogEntry;
import com.belritra.scandium.datastorage.log.LogEntry.LogEvent;
import com.belritra.scandium.datastorage.sync.SyncSchema;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.services.managed.ManagedService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class DataStorageService extends ManagedService implements ReplicationWorker.SyncListener {
    /**
     * Static, so the value carries across service instances in the same process; starting at 60000
     * ms it doubles five times (120000, 240000, 480000, 960000) before it reaches the 1920000 ms
     * cap.
     */
    private static long restartDelay = 60000;

    private Handler handler = new Handler();
    private ReplicationWorker worker = null;
    private SyncSchema config = null;
    private Gson gson = new Gson();
    private EventLog data = null;
    private List<DataStorageService.Listener> listeners = new ArrayList<>();

    /**
     * pulledCount is the latest pull total from onSync and lastPulled the total already written to
     * the log, so their difference is the number of changes not yet logged; the push pair works
     * the same way.
     */
    private int lastPulled = 0;
    private int pulledCount = 0;

    private int lastPushed = 0;
    private int pushedCount = 0;

    /**
     * Kept per direction so updateBusyState can report busy while either one is RUNNING.
     */
    private ReplicationWorker.SyncState pullState = ReplicationWorker.SyncState.STOPPED;
    private ReplicationWorker.SyncState pushState = ReplicationWorker.SyncState.STOPPED;

    @Override
    public long getPreferredTimeOfRestart() {
        // Uses the delay as set by the most recent onServiceStarted.
        return System.currentTimeMillis() + restartDelay;
    }

    @Override
    protected void onServiceStarted(Bundle extras, boolean firstStart) {
        // Restart delay doubles on every non-first start, capped at 32 minutes
        if (firstStart) {
            restartDelay = 60000;
        } else {
            restartDelay = Math.min(2 * restartDelay, 1920000);
        }

        // Counters restart at zero so the totals of this run are logged from the beginning.
        this.lastPulled = 0;
        this.pulledCount = 0;

        this.lastPushed = 0;
        this.pushedCount = 0;

        // Loaded before any config is applied, because worker callbacks end in addEntry, which
        // drops entries while data is null.
        data = loadData();

        // A key present with a null value casts to null, and applyConfig then ignores it.
        if (extras.containsKey("EXTRA_CONFIG")) {
            applyConfig((SyncSchema) extras.getSerializable("EXTRA_CONFIG"));
        }
    }

    @Override
    protected void onServiceCommand(Bundle extras, boolean firstStart) {
        if (extras.containsKey("EXTRA_CONFIG")) {
            applyConfig((SyncSchema) extras.getSerializable("EXTRA_CONFIG"));
        }
    }

    /**
     * A null schema changes nothing; an invalid one stops the worker but leaves the stored config
     * as it was; a valid one starts a worker if none exists, otherwise it is enqueued only when it
     * differs from the stored one.
     */
    private void applyConfig(SyncSchema newConfig) {
        if (newConfig != null) {
            if (!validateConfig(newConfig)) {
                Logger.warn("DataStorageService", "Config is not valid - destroying worker.");
                stopWorker();
            } else {
                if (worker == null) {
                    startWorker(newConfig);
                } else if (!config.equals(newConfig)) {
                    Logger.info("DataStorageService", "Updating service config");
                    worker.enqueueOperation(newConfig);
                }

                // Stored after the worker is updated, so the delayed retry in startWorker rebuilds
                // the worker from the latest valid schema.
                this.config = newConfig;
            }
        }
    }

    @Override
    protected IBinder createBinder(Intent intent) {
        return new DataStorageBinder(this);
    }

    public ReplicationWorker getWorker() {
        return worker;
    }

    /**
     * A listener is only kept once the log is loaded and receives the current log at once; before
     * onServiceStarted has run, the call is dropped silently.
     */
    public void addListener(DataStorageService.Listener listener) {
        if (data != null) {
            listener.onDataChanged(data);

            listeners.add(listener);
        }
    }

    public void removeListener(DataStorageService.Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Logs only growth since the last entry: pulledCount 12 with lastPulled 7 writes "5" and sets
     * lastPulled to 12; a total at or below the last logged value writes nothing.
     */
    private void reportSync(final ReplicationWorker.SyncDirection direction) {
        if (direction == ReplicationWorker.SyncDirection.PULL && pulledCount > lastPulled) {
            addEntry(new LogEntry(direction, LogEvent.CHANGES_COMPLETED, Integer.toString(pulledCount - lastPulled)));
            lastPulled = pulledCount;
        } else if (direction == ReplicationWorker.SyncDirection.PUSH && pushedCount > lastPushed) {
            addEntry(new LogEntry(direction, LogEvent.CHANGES_COMPLETED, Integer.toString(pushedCount - lastPushed)));
            lastPushed = pushedCount;
        }
    }

    /**
     * Synchronized because worker callbacks and onDestroy both reach it; each call serializes and
     * rewrites the whole log, and a failed write is only printed, so the in-memory entry and the
     * listener updates stand.
     */
    private synchronized void addEntry(LogEntry entry) {
        if (data != null) {
            data.entries.add(entry);

            for (DataStorageService.Listener listener : listeners) {
                listener.onDataChanged(data);
            }

            try {
                FileUtils.write(getStorageFile(), gson.toJson(data));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file raises IOException and, like unparsable JSON, yields a fresh empty log.
     */
    private synchronized EventLog loadData() {
        EventLog data = null;

        try {
            String raw = FileUtils.readFileToString(getStorageFile());
            data = gson.fromJson(raw, EventLog.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }

        // An empty file reads as null, like one that can't be read or parsed.
        if (data == null) {
            data = new EventLog();
        }

        return data;
    }

    private File getStorageFile() {
        // Creates the logs directory under the app files dir on every call, so the write in
        // addEntry has a parent folder.
        File file = new File(getApplicationContext().getFilesDir().getAbsolutePath(), "logs");
        file.mkdirs();
        file = new File(file, "datastorage.json");

        return file;
    }

    private void startWorker(SyncSchema config) {
        // On a worker error the worker is shut down and, 2000 ms later, rebuilt only if no worker
        // has been created meanwhile and a config is still stored.
        worker = new ReplicationWorker(getApplicationContext(), config, new ReplicationWorker.ErrorCallback2() {
            @Override
            public void onError4(final Throwable error) {
                stopWorker();

                Logger
                    .errorFormat("DataStorageService", "Destroying worker. Reason - worker exception (%s)", error.getMessage());
                // Try to recreate the worker after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (worker == null && DataStorageService.this.config != null) {
                            startWorker(DataStorageService.this.config);
                        }
                    }
                }, 2000);
            }
        });
        // The service registers itself so sync totals, state changes and errors from the worker
        // come back to it.
        worker.addListener(this);
    }

    private void stopWorker() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending retries are dropped before the worker stops, so a delayed restart cannot
        // recreate the worker after destruction.
        handler.removeCallbacksAndMessages(null);
        stopWorker();

        // Flushes change counts that were never followed by an IDLE state.
        reportSync(ReplicationWorker.SyncDirection.PULL);
        reportSync(ReplicationWorker.SyncDirection.PUSH);
    }

    /**
     * Checks run in order and the first failure is logged; the last step joins owner and key as
     * "owner/key" and accepts the config only if that string parses as a URL.
     */
    static boolean validateConfig(SyncSchema config) {
        if (config == null) {
            Logger.info("DataStorageService", "Config is not valid - config=null");
        } else if (config.getEntities().isEmpty()) {
            Logger.info("DataStorageService", "Config is not valid - config is empty");
        } else if (config.getKey() == null) {
            Logger.info("DataStorageService", "Config is not valid - config.getDatabase()=null");
        } else if (config.getName() == null) {
            Logger.info("DataStorageService", "Config is not valid - config.getUser()=null");
        } else if (config.getTable() == null) {
            Logger.info("DataStorageService", "Config is not valid - config.getPassword()=null");
        } else {
            try {
                new URL(String.format(Locale.US, "%s/%s", config.getOwner(), config.getKey()));
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onSync(int pullTotal, int pullCompleted, int pushTotal, int pushCompleted) {
        this.pulledCount = pullTotal;
        this.pushedCount = pushTotal;
    }

    @Override
    public void onStateChange(ReplicationWorker.SyncState previousState, ReplicationWorker.SyncState newState, String type) {
        Logger.debug("DataStorageService", "onStateChange " + type + " from " + previousState + " to " + newState);

        ReplicationWorker.SyncDirection direction;
        if (type.equals("PULL")) {
            direction = ReplicationWorker.SyncDirection.PULL;
        } else {
            direction = ReplicationWorker.SyncDirection.PUSH;
        }

        if (direction == ReplicationWorker.SyncDirection.PULL) {
            pullState = newState;
        } else {
            pushState = newState;
        }

        this.updateBusyState(pullState == ReplicationWorker.SyncState.RUNNING || pushState == ReplicationWorker.SyncState.RUNNING);

        if (newState == ReplicationWorker.SyncState.IDLE) {
            reportSync(direction);
        }
    }

    @Override
    public void onError(Throwable error, String type) {
        ReplicationWorker.SyncDirection direction;
        if (type.equals("PULL")) {
            direction = ReplicationWorker.SyncDirection.PULL;
        } else {
            direction = ReplicationWorker.SyncDirection.PUSH;
        }

        LogEvent event = LogEvent.ERROR_UNKNOWN;
        String message = "";

        Throwable cause = error;

        if (cause.getMessage() != null) {
            message = cause.getMessage().toLowerCase(Locale.US);

            if (message.contains("read timeout")) {
                event = LogEvent.ERROR_NETWORK_TIMEOUT;
            } else if (
                message.contains("ssl handshake") ||
                    message.contains("unable to resolve") ||
                    message.contains("read error") ||
                    message.contains("connection")
                ) {
                event = LogEvent.ERROR_NETWORK_GENERAL;
            }
        }

        // The entry keeps the message in its original case, which may be null.
        addEntry(new LogEntry(direction, event, cause.getMessage()));

        // Dump the error and logcat to external storage, dropping day folders older than 60 days
        try {
            Date date = new Date();
            // Day folders are named with the yy-MM-dd pattern and the same pattern parses them
            // back when old folders are pruned.
            SimpleDateFormat logFolderDF = new SimpleDateFormat("yy-MM-dd", Locale.US);
            SimpleDateFormat logFileDF = new SimpleDateFormat("HH-mm-ss", Locale.US);

            File rootDir = new File(Environment.getExternalStorageDirectory() + "/BelritraFlow");
            rootDir.mkdirs();
            // null when the external storage can't be read (no permission)
            final File[] children = rootDir.listFiles();
            // Any entry in the root whose name does not parse as a date is deleted along with
            // folders older than 60 days.
            for (final File child : children != null ? children : new File[0]) {
                try {
                    Date childDate = logFolderDF.parse(child.getName());
                    long delta = date.getTime() - childDate.getTime();

                    if (TimeUnit.DAYS.convert(delta, TimeUnit.MILLISECONDS) > 60) {
                        FileUtils.deleteQuietly(child);
                    }
                } catch (ParseException e) {
                    FileUtils.deleteQuietly(child);
                }
            }

            File logRoot = new File(rootDir.getAbsolutePath() + "/" + logFolderDF.format(date));
            logRoot.mkdirs();

            // One file per second of the day; a file already present for the same second is
            // replaced.
            File log = new File(logRoot.getAbsolutePath() + "/Flow-" + logFileDF.format(date) + ".txt");
            FileUtils.deleteQuietly(log);
            log.createNewFile();

            // The trace written belongs to a new exception built by stackTraceOf around the
            // lowercased message, not to the worker's error.
            FileUtils.write(log, "" + stackTraceOf(message) + "\n\n\n\n");
            String cmd = "logcat -d -f " + log.getAbsolutePath();
            // Starts logcat as a separate process with -d to dump the current buffer and -f to
            // target the file; the service does not wait for it to finish.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an exception that wraps the message and prints its stack trace into a string, so the
     * trace shows the calling path.
     */
    public static String stackTraceOf(String message) {
        Exception exp = new Exception("Couchbase Error(" + message + ")");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        exp.printStackTrace(pw);

        return sw.getBuffer().toString();
    }

    /**
     * Receives the whole log on registration and after every new entry; addEntry calls it while
     * holding the service lock.
     */
    public interface Listener {
        void onDataChanged(EventLog data);
    }
}
