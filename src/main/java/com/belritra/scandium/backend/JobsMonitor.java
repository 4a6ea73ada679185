package com.belritra.scandium.backend;

import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class JobsMonitor {

    public enum Reason {
        UNKNOWN,
        EXPIRED,
        UNAUTHORIZED
    }

    // True until a job has stopped or all jobs have finished
    private boolean active = true;
    private boolean interrupted = false;
    private boolean finishedAny = false;
    private List<Job> jobs = new ArrayList<>();

    /**
     * Returns true while active even if the job refused this monitor; in that case the job is not
     * tracked.
     */
    public boolean addJob(Job job) {
        synchronized (this) {
            if (!active) {
                Logger.warn("JobsMonitor", "Can not add job - JobsMonitor is no longer active");
                return false;
            }
            // Tracked before registering so a finish during registration can not end the monitor early
            jobs.add(job);
        }
        // Registered without holding this monitor's lock, since the job may call back into it
        if (!job.addMonitor(this)) {
            untrackRefusedJob(job);
        }
        return true;
    }

    private synchronized void untrackRefusedJob(Job job) {
        jobs.remove(job);
        if (active && finishedAny && jobs.isEmpty()) {
            active = false;
            onFinished(this.interrupted);
        }
    }

    /**
     * Only the first stop triggers onStopped; after that, neither later stops nor finishes notify
     * anything.
     */
    protected synchronized void jobStopped(Job job, Reason reason) {
        // Job is finished
        jobs.remove(job);

        if (active) {
            // First job stop, deactivate and notify via onStopped
            active = false;
            onStopped(reason);
        }
        
    }

    protected synchronized void jobFinished(Job job, boolean interrupted) {
        // Job is finished
        jobs.remove(job);
        // Interruption is sticky: if any job finishes interrupted, the final onFinished reports
        // true.
        this.interrupted |= interrupted;
        finishedAny = true;

        // onFinished fires at most once, when the last tracked job finishes and no stop came
        // first.
        if (active && jobs.isEmpty()) {
            // If we are still in an active state and all jobs are completed, we notify onFinished
            active = false;
            onFinished(this.interrupted);
        }
    }

    public abstract void onStopped(Reason reason);

    public abstract void onFinished(boolean interrupted);
}
