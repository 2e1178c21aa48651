/*
 * Wraps Google Play services sign-in behind a lazily created singleton. initClient checks that
 * Play services is available and records the result code. On success it builds a GoogleApiClient
 * bound to the given activity, requesting an ID token for the Google login id held in PDManager's
 * PDInfo. getSignInIntent and signOut use that client. isAvailable and showErrorDialog report on
 * the most recent check.
 */
package com.obvanix.pd.google;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvanix.pd.PDManager;

public class GoogleSignInHelper implements GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;
    private FragmentActivity clientActivity;

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created then, once, under JVM class-initialization locking.
     */
    private static class InstanceHolder {
        private static GoogleSignInHelper instance = new GoogleSignInHelper();
    }

    public static GoogleSignInHelper getInstance() {
        return InstanceHolder.instance;
    }

    private int errorCode;
    private boolean available;

    public void showErrorDialog(Activity activity) {
        // Shows the dialog for the error code from the last initClient call, with 512 passed as
        // the request code.
        GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, errorCode, 512);
    }

    public void initClient(@NonNull FragmentActivity activity) {
        // Once a client exists for this activity, further calls do nothing; another activity gets
        // its own client. After a failed availability check apiClient stays null, so the next call
        // checks again.
        if (apiClient != null && clientActivity == activity) return;
        // Set true before the check so a success leaves it true; a failure flips it false and
        // returns before any client is built.
        available = true;
        errorCode = 0;
        errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            available = false;
            return;

        }
        // Configure sign-in to request the user's ID token and email address.
        // ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(PDManager.getInstance().getPdInfo().getGoogleLoginID()).requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
        // reports failures to onConnectionFailed below.
        apiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Remembered so that a repeat call with the same activity returns early.
        clientActivity = activity;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Requires a client from a successful initClient; until then apiClient is null.
     */
    public Intent getSignInIntent() {
        return Auth.GoogleSignInApi.getSignInIntent(apiClient);
    }

    public void signOut() {
        // Does nothing without a client, and any exception thrown while signing out is ignored.
        try {
            if (apiClient != null) Auth.GoogleSignInApi.signOut(apiClient);
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs under tag "tg"; no retry is made and no caller is notified.
        Log.d("tg", "onConnectionFailed:" + connectionResult);
    }
}
