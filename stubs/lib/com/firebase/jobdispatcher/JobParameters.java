// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves: the job a
// JobService is asked to run.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    final android.app.job.JobParameters platformParameters;
    private final String tag;
    private final Bundle extras;

    public JobParameters(String tag, Bundle extras) {
        this(null, tag, extras);
    }

    JobParameters(android.app.job.JobParameters platformParameters, String tag, Bundle extras) {
        this.platformParameters = platformParameters;
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
