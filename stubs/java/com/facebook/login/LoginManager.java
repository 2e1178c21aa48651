// Stand-in for the Facebook SDK's LoginManager: the login is a plain form (SignInFormActivity) started for result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.standin.SignInFormActivity;

import java.util.Collection;

/**
 * Logs in through a local form rather than through Facebook, and the permissions are only logged.
 * A result carrying both a user id and a name sets a locally made token for that id and a profile
 * holding only the name.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    /** Result extras of the login form: both make a successful login, whose token names the user id. */
    public static final String EXTRA_USER_ID = "fb_user_id";
    public static final String EXTRA_NAME = "fb_name";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() { return instance; }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "logIn, permissions " + permissions);
        activity.startActivityForResult(SignInFormActivity.newIntent(activity, EXTRA_USER_ID, EXTRA_NAME), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                String userId = data.getStringExtra(EXTRA_USER_ID);
                String name = data.getStringExtra(EXTRA_NAME);
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(name)) {
                    callback.onError(new FacebookException("login result lacks user id or name"));
                    return;
                }
                AccessToken accessToken = new AccessToken(SignInFormActivity.token(userId), userId);
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(name));
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
