// Stand-in for firebase-jobdispatcher's JobService: the service a job runs; FirebaseJobDispatcher starts it.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class JobService extends Service {
    /** @return true while the job's work goes on after this call (it then calls jobFinished) */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Log.d("JobService", "jobFinished " + job.getTag() + " needsReschedule=" + needsReschedule);
    }

    final void attach(Context applicationContext) {
        attachBaseContext(applicationContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
