// Stand-in for Google Play services' GoogleSignInApi: the sign-in is a plain form (SignInFormActivity) whose result Intent holds the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.standin.SignInFormActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInApi {
    /** Result extras of the sign-in form; an account needs EXTRA_ID. Its id token (when requested) names that id. */
    public static final String EXTRA_ID = "gp_id";
    public static final String EXTRA_DISPLAY_NAME = "gp_display_name";
    public static final String EXTRA_EMAIL = "gp_email";
    public static final String EXTRA_PHOTO_URL = "gp_photo_url";
    private GoogleSignInAccount account;
    private boolean idTokenRequested;

    /** The form asks for the email only when the client's options request it. */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions();
        List<String> fields = new ArrayList<String>();
        fields.add(EXTRA_ID);
        fields.add(EXTRA_DISPLAY_NAME);
        if (options.email) fields.add(EXTRA_EMAIL);
        fields.add(EXTRA_PHOTO_URL);
        idTokenRequested = options.serverClientId != null;
        return SignInFormActivity.newIntent(client.getActivity(), fields.toArray(new String[0]));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        account = null;
        if (data != null && !TextUtils.isEmpty(data.getStringExtra(EXTRA_ID))) {
            String photo = data.getStringExtra(EXTRA_PHOTO_URL), id = data.getStringExtra(EXTRA_ID);
            account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME),
                    data.getStringExtra(EXTRA_EMAIL), idTokenRequested ? SignInFormActivity.token(id) : null,
                    photo == null ? null : Uri.parse(photo));
        }
        return new GoogleSignInResult(account);
    }

    public void signOut(GoogleApiClient client) {
        account = null;
    }
}
