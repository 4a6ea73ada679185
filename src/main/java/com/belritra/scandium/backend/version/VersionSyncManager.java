/*
 * Downloads a version's info and caches it, reporting progress as a Job on the given JobsMonitor.
 * sync registers the job first, then fetches through VersionInfoClient. On success it saves
 * through VersionManager and marks the job finished; any error stops the job with reason UNKNOWN.
 */
package com.belritra.scandium.backend.version;

import android.content.Context;

import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.Job;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.dto.DeviceAccess;

public class VersionSyncManager {

  private final VersionInfoClient client;
  private final VersionManager versionManager;

  public VersionSyncManager(Context context, VersionManager versionManager, DeviceAccess deviceAccess, String host) {
    this.versionManager = versionManager;
    this.client = new VersionInfoClient(context, host, deviceAccess);
  }

  public void sync(final String version, JobsMonitor monitor) throws DeviceAccessException {
    final Job job = new Job();
    monitor.addJob(job);

    client.fetchVersionInfo(version, new VersionInfoClient.VersionInfoListener() {

      @Override
      public void onSuccess(VersionInfo versionInfo) {
        // Saved before notifyFinished, so anything that reacts to the finished job can already
        // read the new info.
        versionManager.saveVersionInfo(version, versionInfo);
        job.notifyFinished(true);
      }

      @Override
      public void onError() {
        job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
      }
    });
  }
}
