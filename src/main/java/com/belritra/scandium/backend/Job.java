/*
 * Tracks the monitors watching one unit of work and tells each of them once the work finishes or
 * stops. After either notification the job turns inactive and refuses new monitors, so a monitor
 * added later gets no callback.
 */
package com.belritra.scandium.backend;

import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class Job {
    private boolean active = true;
    private List<JobsMonitor> monitors = new ArrayList<>();

    /**
     * Returns false once the job has finished or stopped; the caller then knows this monitor will
     * never hear from the job.
     */
    protected synchronized boolean addMonitor(JobsMonitor monitor) {
        if (active) {
            monitors.add(monitor);
            return true;
        }
        Logger.warn("Job", "Can not monitor job - Job is no longer active");
        return false;
    }

    /**
     * Each monitor is called while this job's lock is held, so addMonitor waits until every
     * callback has returned.
     */
    public synchronized void notifyFinished(boolean force) {
        active = false;
        for (JobsMonitor monitor : monitors) {
            monitor.jobFinished(this, force);
        }
    }

    public synchronized void notifyStopped(JobsMonitor.Reason reason) {
        active = false;
        for (JobsMonitor monitor : monitors) {
            monitor.jobStopped(this, reason);
        }
    }
}
