// Stand-in for firebase-jobdispatcher's GooglePlayDriver: the context the jobs' services run in.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context applicationContext;

    public GooglePlayDriver(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
