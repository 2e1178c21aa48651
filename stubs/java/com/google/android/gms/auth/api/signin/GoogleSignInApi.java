// Stand-in for Google Play services' GoogleSignInApi: the sign-in is a plain form (SignInFormActivity) whose result Intent holds the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.standin.SignInFormActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GoogleSignInApi {
    /** Result extras of the sign-in form; an account needs EXTRA_ID. */
    public static final String EXTRA_ID = "gp_id";
    public static final String EXTRA_DISPLAY_NAME = "gp_display_name";
    public static final String EXTRA_EMAIL = "gp_email";
    public static final String EXTRA_ID_TOKEN = "gp_id_token";
    public static final String EXTRA_PHOTO_URL = "gp_photo_url";
    private GoogleSignInAccount account;

    /** The form asks for the id token and the email only when the client's options request them. */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions();
        List<String> fields = new ArrayList<String>();
        fields.add(EXTRA_ID);
        fields.add(EXTRA_DISPLAY_NAME);
        if (options.email) fields.add(EXTRA_EMAIL);
        if (options.serverClientId != null) fields.add(EXTRA_ID_TOKEN);
        fields.add(EXTRA_PHOTO_URL);
        Intent intent = SignInFormActivity.newIntent(client.getActivity(), fields.toArray(new String[0]));
        if (options.serverClientId != null) {
            intent.putExtra(EXTRA_ID_TOKEN, options.serverClientId + "." + UUID.randomUUID());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        account = null;
        if (data != null && !TextUtils.isEmpty(data.getStringExtra(EXTRA_ID))) {
            String photo = data.getStringExtra(EXTRA_PHOTO_URL);
            account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_DISPLAY_NAME),
                    data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN),
                    photo == null ? null : Uri.parse(photo));
        }
        return new GoogleSignInResult(account);
    }

    public void signOut(GoogleApiClient client) {
        account = null;
    }
}
