// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher: runs a job's service on the main looper when its trigger's window opens, and again each window while it recurs.
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {
    /** The run of each tag now scheduled: a job scheduled again under its tag replaces the earlier one. */
    private static final Map<String, Runnable> SCHEDULED = new HashMap<String, Runnable>();
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(final Job job) {
        final Handler main = new Handler(Looper.getMainLooper());
        final long delay = job.trigger.windowStart * 1000L;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (SCHEDULED.get(job.tag) != this) return;
                if (job.recurring) main.postDelayed(this, delay);
                else SCHEDULED.remove(job.tag);
                JobService service;
                try {
                    service = job.service.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + job.service, e);
                }
                service.attach(driver.applicationContext);
                Log.d("FirebaseJobDispatcher", "run " + job.tag);
                service.onStartJob(job);
            }
        };
        SCHEDULED.put(job.tag, run);
        main.postDelayed(run, delay);
    }
}
