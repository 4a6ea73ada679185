/*
 * Polls the sync server's "_requests" endpoint for maintenance requests and applies them to the
 * local Couchbase Lite database. fetchRequests reads the stored timestamp and issues an
 * asynchronous authenticated GET. It hands the parsed array, or null on any failure, to a
 * MaintenanceCallback. processRequests takes such an array, purges documents or signals a full
 * reset, and reports the outcome as a MaintenanceResult. One file, "_dbstorage_mr" in the app's
 * files directory, holds the last handled timestamp; deleting it returns the class to its
 * first-run state.
 */
package com.belritra.scandium.datastorage.database.worker;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.belritra.scandium.datastorage.sync.SyncSchema;
import com.belritra.scandium.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseMaintenance {

    private final SyncSchema config;
    private final OkHttpClient httpClient;
    private final Context context;
    private final Database database;

    public DatabaseMaintenance(Context context, SyncSchema config, Database database) {
        this.context = context;
        this.config = config;
        this.database = database;
        // A timeout on this one-shot poll ends in onFailure and so in a null callback.
        this.httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build();
    }

    /**
     * FAILED when a purge throws CouchbaseLiteException, SUCCESS_PURGE_ALL on RECREATE_DATABASE,
     * SUCCESS_RECREATE_WORKER when a PURGE with a payload ran, and SUCCESS_NO_ACTION otherwise,
     * including the first run.
     */
    public enum MaintenanceResult {
        FAILED,
        SUCCESS_NO_ACTION,
        SUCCESS_RECREATE_WORKER,
        SUCCESS_PURGE_ALL
    }

    /**
     * Null means the URL, the request or the parse failed; an empty array means there is nothing
     * to do.
     */
    public interface MaintenanceCallback {
        void onRequests(MaintenanceRequest[] requests);
    }

    public void fetchRequests(final MaintenanceCallback callback) {
        Logger.debug("DatabaseMaintenance", "Checking for DB maintenance requests");
        URL dbUrl;
        try {
            // Same base URL as the replications: owner, a slash, then key; a malformed one reports
            // null synchronously.
            dbUrl = new URL(config.getOwner() + "/" + config.getKey());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onRequests(null);
            return;
        }

        // A missing timestamp (-1) is sent as ts=0; a stored 1500 gives ".../_requests?ts=1500".
        long last = readLastTimestamp();
        String url = String.format(
                Locale.US,
                "%s/_requests?ts=%d",
                dbUrl,
                last >= 0 ? last : 0);

        final Request.Builder builder = new Request.Builder();
        builder.url(url);

        builder.header("Authorization",
                Credentials.basic(config.getName(), config.getTable()));

        Call call = httpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Logger.warnFormat("DatabaseMaintenance",
                        "Endpoint /_requests failed with: %s", e.toString());
                callback.onRequests(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Gson gson = new Gson();
                try {
                    MaintenanceRequest[] maintenanceRequests = gson.fromJson(response.body().charStream(), MaintenanceRequest[].class);
                    // Gson returns null for an empty body, so it becomes an empty array to keep
                    // "nothing" apart from failure.
                    if (maintenanceRequests == null) {
                        maintenanceRequests = new MaintenanceRequest[] {};
                    }
                    Logger.debugFormat("DatabaseMaintenance",
                            "Received %d DB maintenance requests", maintenanceRequests.length);
                    callback.onRequests(maintenanceRequests);
                } catch (Exception e) {
                    Logger.errorWithThrowable("DatabaseMaintenance",
                            "Couldn't process maintenance requests", e);
                    callback.onRequests(null);
                } finally {
                    response.close();
                }
            }
        });
    }


    /**
     * Requires a non-null array and applies it in order. On the first run nothing is applied: only
     * the last element's timestamp is stored, so earlier requests are skipped. For example, ts 100
     * and 250 store 250, and an empty array stores 0.
     */
    public MaintenanceResult processRequests(MaintenanceRequest[] requests) {
        try {
            // Initial, just write last timestamp
            if (readLastTimestamp() == -1) {
                long last = requests.length > 0 ?
                        requests[requests.length-1].getTs() :
                        0L;
                saveLastTimestamp(last);
                return MaintenanceResult.SUCCESS_NO_ACTION;
            }

            boolean needReloadWorker = false;

            // Process maintenance requests
            for (MaintenanceRequest request : requests) {
                MaintenanceRequest.RequestType type = request.getRequest();
                if (type == MaintenanceRequest.RequestType.PURGE) {
                    if (request.getPayload() != null) {
                        purgeDocuments(request.getPayload());
                        needReloadWorker = true;
                    }
                    // Saved per request, so if a later purge throws, the requests already applied
                    // stay recorded. A PURGE without a payload still advances the timestamp.
                    saveLastTimestamp(request.getTs());
                } else if (type == MaintenanceRequest.RequestType.RECREATE_DATABASE) {
                    // Deleting the timestamp file sends the next call down the first-run path;
                    // requests after this one in the array are ignored.
                    deleteMarkerFile();
                    return MaintenanceResult.SUCCESS_PURGE_ALL;
                }
            }

            return needReloadWorker ? MaintenanceResult.SUCCESS_RECREATE_WORKER :
                    MaintenanceResult.SUCCESS_NO_ACTION;
        } catch (CouchbaseLiteException e) {
            // Purges already done in this batch are not undone.
            return MaintenanceResult.FAILED;
        }
    }

    /**
     * @param payload Payload with the requested ids to purge.
     */
    private void purgeDocuments(MaintenanceRequest.Payload payload) throws CouchbaseLiteException {
        // A null or empty id list does nothing; ids for which getDocument returns null are not
        // counted.
        if (payload.getIds() != null && payload.getIds().length > 0) {
            Logger.debugFormat("DatabaseMaintenance",
                    "Purging %d docs", payload.getIds().length);
            int purged = 0;
            for (String id : payload.getIds()) {
                Document doc = database.getDocument(id);
                if (doc != null) {
                    doc.purge();
                    purged++;
                }
            }
            Logger.debugFormat("DatabaseMaintenance",
                    "Purged %d/%d", purged, payload.getIds().length);
        }
    }

    private void deleteMarkerFile() {
        File f = new File(context.getFilesDir(), "_dbstorage_mr");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Overwrites the file with the single line "ts\n"; an IOException is printed and not rethrown.
     */
    private void saveLastTimestamp(long ts) {
        final String FILE = "_dbstorage_mr";
        Logger.debugFormat("DatabaseMaintenance",
                "Saving last db maintenance request timestamp = %d", ts);
        FileOutputStream fos = null;
        File f = new File(context.getFilesDir(), FILE);
        try {
            fos = new FileOutputStream(f);
            String data = String.format(Locale.US, "%d\n", ts);
            fos.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the number on the file's last line, or -1 when the file is missing or has no lines.
     */
    private long readLastTimestamp() {
        final String FILE = "_dbstorage_mr";

        long last = -1;

        File f = new File(context.getFilesDir(), FILE);
        if (f.exists()) {
            BufferedReader br = null;
            String line = null;
            try {
                br = new BufferedReader(new FileReader(f));
                String tmp;
                while ((tmp = br.readLine()) != null) {
                    line = tmp;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (line != null) {
                last = Long.parseLong(line);
            }
        }
        return last;
    }
}
