// Stand-in for Firebase's FirebaseApp: the default app, once initializeApp has run.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** A later call makes the default app again (the real one throws), with the context given last. */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        instance = new FirebaseApp(context.getApplicationContext());
        Log.d("FirebaseApp", "initializeApp " + options);
        return instance;
    }

    /** @return the default app, or null before initializeApp */
    public static FirebaseApp getInstance() { return instance; }

    public Context getApplicationContext() { return applicationContext; }
}
