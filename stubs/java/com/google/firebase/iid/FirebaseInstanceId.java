// Stand-in for Firebase's FirebaseInstanceId: a push token made once per install, kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() { return instance; }

    /** @return null until FirebaseApp.initializeApp has run */
    public String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) return null;
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
