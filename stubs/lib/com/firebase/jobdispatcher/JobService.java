// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves: a service that
// runs jobs. The stand-in runs them on Android's own JobScheduler (the manifest binds the service with
// BIND_JOB_SERVICE): each platform job is handed on as a dispatcher JobParameters.
package com.firebase.jobdispatcher;

import android.os.PersistableBundle;
import android.os.Bundle;

public abstract class JobService extends android.app.job.JobService {

    /** Starts the job; true while work is still going on (then jobFinished must follow). */
    public abstract boolean onStartJob(JobParameters job);

    /** The job was stopped early; true asks for it to run again. */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job.platformParameters != null) {
            jobFinished(job.platformParameters, needsReschedule);
        }
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(wrap(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(wrap(params));
    }

    private static JobParameters wrap(android.app.job.JobParameters params) {
        PersistableBundle persisted = params.getExtras();
        Bundle extras = new Bundle();
        if (persisted != null) {
            extras.putAll(persisted);
        }
        return new JobParameters(params, String.valueOf(params.getJobId()), extras);
    }
}
