/*
 * Shows a login dialog with up to five saved accounts in a dropdown and signs the user in with the
 * selected one, or through Facebook, Google, guest device registration, or a switch to the phone
 * login screen. Each path shows a progress HUD, calls a server API, and on success reports token
 * and userid through PDReflectResult.callBackLogin, stores the account in AccountManager with a
 * type tag, and finishes the host activity. accountList and selectedIndex together decide the name
 * and icon in the header. The requesting flag blocks repeated saved-account logins until a timer
 * clears it. onAttach must store the activity before onCreateView runs bindViews, initData and
 * setListeners, in that order.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.pd.cache.AccountStore;
import com.obvanix.pd.ui.AccountAdapter;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.account.RegisterApi;
import com.obvanix.pd.google.GoogleSignInHelper;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Handles clicks on every button and on the account header, Google client connection failures, and
 * the delete control inside each dropdown row.
 */
public class SpinnerLoginDialog extends BaseDialogFragment implements OnClickListener,
        GoogleApiClient.OnConnectionFailedListener, AccountAdapter.ItemClickListener {

    /**
     * Set in onAttach. It is the context for HUDs and API calls, it is cast to PDSDKMainActivity
     * to switch fragments, and finish() on it ends the login flow.
     */
    private Activity activity;
    private Button loginButton;
    //phone number login button
    private Button phoneLoginButton;
    private ListView accountListView; // 用户保存本地列表
    private RelativeLayout spinnerLayout; // 头部包含用户名的横向layout
    private TextView accountNameView; // 展示当前用户账号或名字
    /**
     * Created only in initData when at least one account is saved, so it stays null when the list
     * starts empty.
     */
    private AccountAdapter accountAdapter;
    /**
     * Read from the header text when a saved-account response arrives, then used as the stored
     * name and as account_id and nickname in the callback.
     */
    private String accountName;
    /**
     * The fragment's own argument bundle. It is changed in place and handed to whichever fragment
     * is shown next, so keys put here carry over.
     */
    private Bundle arguments;
    private View rootView;
    private ImageView arrowView;


    //using google icon  for google ,fb icon for face book , email icon for email, others default
    private ImageView accountIconView;

    /**
     * Drawable resource ids resolved by name in bindViews; updateAccountIcon picks one of these
     * from the selected entry's type.
     */
    private int defaultAccountIcon;
    private int facebookIcon;
    private int googleIcon;

    private int emailIcon;
    /**
     * Set by autoLogin from the stored type through BaseMethod.getAccounttype, then stored again
     * as the type when handleAccountLogin succeeds.
     */
    private String accountType;
    private ImageView logoView;

    //face book login button
    private Button facebookButton;

    //google button
    private Button googleButton;

    /**
     * Created in initFacebookCallback. onActivityResult forwards every result whose request code
     * is not 7 to it.
     */
    private CallbackManager callbackManager;

    private AccountStore accountStore;
    /**
     * Loaded with loadAccounts(5) and reloaded after each delete and each saved-account login. Its
     * order defines both the dropdown rows and what selectedIndex points to.
     */
    private List<AccountEntry> accountList;
    /**
     * The guest dialog and its buttons are rebuilt on each showGuestLoginDialog call, so these
     * hold only the latest one.
     */
    private AlertDialog guestDialog;
    private Button guestConfirmButton;
    private Button guestCancelButton;
    private ImageView guestBackButton;
    private Button guestLoginButton;
    /**
     * Kept in a field so the anonymous tracker can stop itself from inside its own callback.
     */
    private ProfileTracker profileTracker;
    /**
     * Index into accountList. It starts at 0, is set by row taps, and is shifted or reset when
     * rows are deleted.
     */
    private int selectedIndex = 0;
    /**
     * Mirrors whether the account list is visible and which arrow image is shown. It is toggled by
     * header clicks and by row taps.
     */
    private boolean dropdownOpen = false;
    /**
     * Volatile because the Timer thread clears it while the UI thread reads and sets it in
     * onClick.
     */
    private volatile boolean requesting = false;

    /**
     * The arguments set here are what initData later reads through getArguments. The dialog style
     * is looked up by resource name.
     */
    public static SpinnerLoginDialog newInstance(Bundle args) {
        SpinnerLoginDialog fragment = new SpinnerLoginDialog();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Needs both a current Facebook access token and a loaded profile. If either is missing it
     * only hides the HUD that startFacebookLogin showed. Otherwise it exchanges the Facebook token
     * for a server token through AccountApi.openLogin with provider "facebook".
     */
    private void loginWithFacebookProfile(Profile profile) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null || profile == null) {
            PDProgressHelper.getInstance().hideHud();
            return;
        }

        String token = accessToken.getToken();
        String fbUserId = accessToken.getUserId();
        String name = profile.getName();
        // An empty token or user id skips the request and hides the HUD instead.
        if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(fbUserId))) {
            try {
                PDProgressHelper.getInstance().showHud(activity, activity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")));
                AccountApi.openLogin(activity, "facebook", token, new PDHttpBase.OnRequestListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int responseCode, Object result) {
                        handleResponse(responseCode, (HttpMoudleBase) result);
                    }

                    @Override
                    public void onFailed(int errorCode, String message, Object result) {
                        PDProgressHelper.getInstance().hideHud();
                    }

                    // Hides the HUD first, then parses the response data as JSON that must hold
                    // "token" and "userid". A missing key throws JSONException into the outer
                    // catch, so no callback is sent and the activity stays open.
                    void handleResponse(int responseCode, HttpMoudleBase result) {
                        PDProgressHelper.getInstance().hideHud();
                        try {
                            JSONObject info = new JSONObject(result.getData().toString());
                            String token = info.getString("token");
                            String userid = info.getString("userid");
                            Bundle response = new Bundle();
                            response.putString("token", token);
                            response.putString("userid", userid);
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, response);

                            try {
                                // The account write has its own catch, so a storage failure still
                                // lets the activity finish after the success callback has been
                                // sent.
                                if (AccountManager.getInstance() != null) {
                                    // The profile name gets a "fb_" prefix, so a profile named Ann
                                    // is stored as "fb_Ann". The fb_acc_type tag later makes
                                    // updateAccountIcon show the Facebook icon.
                                    AccountManager.getInstance().addAccount("fb_" + name, token, userid, "ACCOUNT", "fb_acc_type");
                                }
                            } catch (Exception ee) {
                            }
                            activity.finish();

                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PDProgressHelper.getInstance().hideHud();
        }
    }

    /**
     * When login succeeds the profile may not be loaded yet. The tracker calls
     * loginWithFacebookProfile once the current profile changes to a non-null one. The direct call
     * below covers a profile that is already available; with a null profile that call just hides
     * the HUD.
     */
    private void handleFacebookLogin(LoginResult loginResult) {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    loginWithFacebookProfile(currentProfile);
                }
                // Stops on the first profile change, even a null one, so the tracker delivers at
                // most one login.
                profileTracker.stopTracking();
            }
        };
        profileTracker.startTracking();
        if (loginResult.getAccessToken() != null) {
            loginWithFacebookProfile(Profile.getCurrentProfile());
        }
    }

    /**
     * On success it sends the account's ID token to AccountApi.openLogin with provider "google". A
     * failed sign-in only hides the HUD that startGoogleLogin showed.
     */
    private void handleGoogleSignIn(GoogleSignInResult result) {
        Log.d("tg", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("tg", "display name: " + acct.getDisplayName());
            final String displayName = acct.getDisplayName();
            String personPhotoUrl = acct.getPhotoUrl() == null ? null : acct.getPhotoUrl().toString();
            final String google_token = acct.getIdToken();
            String id = acct.getId();
            String personEmail = acct.getEmail();
            PDProgressHelper.getInstance().showHud(activity, activity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")));

            AccountApi.openLogin(activity, "google", google_token, new PDHttpBase.OnRequestListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int responseCode, Object result) {
                    handleResponse(responseCode, (HttpMoudleBase) result);
                }

                @Override
                public void onFailed(int errorCode, String message, Object result) {
                    PDProgressHelper.getInstance().hideHud();
                }

                // Follows the same steps as the Facebook handler: parse token and userid, send the
                // success callback, store the account, finish. A parse failure leaves the activity
                // open with no callback.
                void handleResponse(int responseCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        JSONObject info = new JSONObject(result.getData().toString());
                        String token = info.getString("token");
                        String userid = info.getString("userid");
                        Bundle response = new Bundle();
                        response.putString("token", token);
                        response.putString("userid", userid);
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, response);
                        try {
                            if (AccountManager.getInstance() != null) {
                                // The display name gets a "G_" prefix. The gp_acc_type tag maps to
                                // the Google icon in updateAccountIcon.
                                AccountManager.getInstance().addAccount("G_" + displayName, token, userid, "ACCOUNT", "gp_acc_type");
                            }
                        } catch (Exception ee) {
                        }
                        activity.finish();

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            });
        } else {
            PDProgressHelper.getInstance().hideHud();
        }
    }

    /**
     * Completes a saved-account login from the server JSON. Both account_id and nickname in the
     * callback are the name shown in the header. On a JSON failure it sends RESULT_CODE_FAIL with
     * the placeholder token "errorToken" and leaves the activity open.
     */
    private void handleAccountLogin(String res) {
        try {
            // The header shows the selected entry's account name, so adding it again stores it
            // under the same name with the fresh token.
            accountName = accountNameView.getText().toString();
            final JSONObject obj = new JSONObject(res);
            final Bundle resultBundle = new Bundle();
            String token = obj.getString("token");
            String userid = obj.getString("userid");
            resultBundle.putString("token", token);
            resultBundle.putString("userid", userid);
            resultBundle.putString("account_id", accountName);
            resultBundle.putString("nickname", accountName);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, resultBundle);
            try {
                if (AccountManager.getInstance() != null) {
                    AccountManager.getInstance().addAccount(accountName, token, userid, "ACCOUNT", accountType);
                }
            } catch (Exception e) {
            }
            activity.finish();
        } catch (Exception ex) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(ex);
            Bundle resultBundle = new Bundle();
            resultBundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, resultBundle);
        }
    }

    /**
     * The response must hold id, recode, token and userid; a missing key sends the failure
     * callback instead. The account is stored as "Guest_" plus the id, so id 42 becomes
     * "Guest_42". Its guest_acc_type tag falls through to the default icon in updateAccountIcon.
     */
    private void handleGuestLogin(String res) {
        try {
            final JSONObject obj = new JSONObject(res);
            final Bundle resultBundle = new Bundle();
            String id = obj.getString("id");
            String recode = obj.getString("recode");
            String token = obj.getString("token");
            String userid = obj.getString("userid");
            resultBundle.putString("token", token);
            resultBundle.putString("userid", userid);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, resultBundle);
            try {
                if (AccountManager.getInstance() != null) {
                    AccountManager.getInstance().addAccount("Guest_" + id, token, userid,
                            "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
            }
            activity.finish();
        } catch (Exception ex) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(ex);
            Bundle resultBundle = new Bundle();
            resultBundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, resultBundle);
        }
    }

    /**
     * 本地账号自动登录
     */
    private void autoLogin() {
        // Reloads from the store so selectedIndex indexes current data. An empty list throws here,
        // which is why onClick checks the size first and catches exceptions.
        accountList = AccountManager.getInstance().getStore().loadAccounts(5);
        final String token = accountList.get(selectedIndex).getToken();
        final String userid = accountList.get(selectedIndex).getUserId();
        final String accountTypeTmp = accountList.get(selectedIndex).getAccountType();
        String loginName = accountList.get(selectedIndex).getAccount();
        PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // The stored type is converted before it is sent. The converted value is also put in
        // arguments and kept in accountType for storage on success.
        accountType = BaseMethod.getAccounttype(accountTypeTmp);
        arguments.putString("account_type", accountType);

        // Only the saved token and converted account type are sent; the empty strings fill the
        // other parameters.
        AccountApi.autoLogin(null, activity, token, "", "", "", "", "", accountType, new PDHttpBase.OnRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int responseCode, Object result) {
                HttpMoudleBase hm = (HttpMoudleBase) result;
                PDLog.i("auto login success");
                PDProgressHelper.getInstance().hideHud();
                handleAccountLogin(hm.getData().toString());
            }

            @Override
            public void onFailed(int errorCode, String message, Object result) {
                PDLog.e("auto login failed  " + errorCode + " " + message);
                switch (errorCode) {
                    // A 404 only hides the HUD and keeps the saved account.
                    case 404:
                        PDProgressHelper.getInstance().hideHud();
                        break;
                    case 10112409:  // 激活
                        String accountid = "";
                        try {
                            // The activation screen needs the accountid from the error body. If it
                            // cannot be parsed, the HUD is hidden and the method returns before that
                            // screen is opened.
                            JSONObject obj = new JSONObject(result.toString());
                            accountid = obj.getString("accountid");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PDLog.e("解析激活用的accountid失败");
                            PDProgressHelper.getInstance().hideHud();
                            return;
                        }
                        // The activation fragment gets the selected entry's credentials through
                        // the shared arguments bundle.
                        arguments.putString("userid", userid);
                        arguments.putString("token", token);
                        arguments.putString("login_name", loginName);
                        arguments.putInt("content_type", 1011);
                        arguments.putString("accountid", accountid);
                        PDProgressHelper.getInstance().hideHud();
                        ((PDSDKMainActivity) activity).showFragment("PDActivationFragment", arguments);
                        break;
                    // Both codes open the certification fragment. Here the error body is cast
                    // straight to JSONObject to read the certification flag, whereas the
                    // activation case parses result.toString().
                    case 10112410:
                    case 10112411: {
                        arguments.putInt("content_type", 1011);
                        arguments.putString("userid", userid);
                        arguments.putString("token", token);
                        arguments.putString("login_name", loginName);
                        String certi_flag = BaseMethod.getCertificationFlag((JSONObject) result);
                        arguments.putString("certification_flag", certi_flag);
                        // Replaces the converted account_type put earlier with the raw stored
                        // value.
                        arguments.putString("account_type", accountTypeTmp);
                        ((PDSDKMainActivity) activity).showFragment("PDSDKCertificationFragment", arguments);
                        break;
                    }
                    // Any other error code deletes the selected saved account, reloads the list
                    // and selects its first row. With no accounts left it clears the header, opens
                    // the main fragment and dismisses this dialog. Otherwise it shows the new
                    // first entry and its icon.
                    default: {
                        try {
                            accountStore.deleteAccount(accountList.get(selectedIndex));
                            accountList = AccountManager.getInstance().getStore().loadAccounts(5);
                            selectedIndex = 0;
                            accountAdapter.setAccounts(accountList);
                            if (accountList.size() == 0) {
                                accountNameView.setText(null);
                                arguments.putInt("content_type", 1011);
                                ((PDSDKMainActivity) activity).showFragment("PDSDKMainFragment", arguments);
                                dismissAllowingStateLoss();
                            } else {
                                accountNameView.setText(accountList.get(0).getAccount());
                                updateAccountIcon();
                                accountAdapter.setAccounts(accountList);
                            }
                        } catch (Exception ex) {
                            PDLog.e(ex);
                        }
                        break;
                    }
                }
                // Runs after every case, including those that already hid the HUD.
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Reads the type of accountList[selectedIndex], so the list must be non-empty and the index
     * valid. em_acc_type, fb_acc_type and gp_acc_type map to their icons; null or any other type
     * gets the default icon.
     */
    private void updateAccountIcon() {
        if (accountList.get(selectedIndex).getAccountType() != null) {
            if ("em_acc_type".equals(accountList.get(selectedIndex).getAccountType())) {
                accountIconView.setImageResource(emailIcon);
            } else if ("fb_acc_type".equals(accountList.get(selectedIndex).getAccountType())) {
                accountIconView.setImageResource(facebookIcon);
            } else if ("gp_acc_type".equals(accountList.get(selectedIndex).getAccountType())) {
                accountIconView.setImageResource(googleIcon);
            } else {
                accountIconView.setImageResource(defaultAccountIcon);
            }
        } else {
            accountIconView.setImageResource(defaultAccountIcon);
        }
    }

    // 游客登录
    private void registerGuest() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        RegisterApi.registerDevice(activity, new PDHttpBase.OnRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int responseCode, Object result) {
                HttpMoudleBase hm = (HttpMoudleBase) result;
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                handleGuestLogin(hm.getData().toString());
            }

            @Override
            public void onFailed(int errorCode, String message, Object result) {
                PDLog.e("guest login failed " + errorCode + " " + message);
                PDProgressHelper.getInstance().hideHud();
            }

        });
    }

    /**
     * Launches the sign-in intent with request code 7, which onActivityResult matches to send the
     * result to handleGoogleSignIn. When the helper reports Google sign-in unavailable, it shows
     * the helper's error dialog and a message, and no HUD.
     */
    private void startGoogleLogin() {
        if (GoogleSignInHelper.getInstance().isAvailable()) {
            PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));
            Intent signInIntent = GoogleSignInHelper.getInstance().getSignInIntent();
            startActivityForResult(signInIntent, 7);
        } else {
            GoogleSignInHelper.getInstance().showErrorDialog(activity);
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
        }
    }

    /**
     * Logging out first drops any earlier Facebook session, so the login always asks again with
     * public_profile and email. The result comes back through callbackManager in onActivityResult.
     */
    private void startFacebookLogin() {
        PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * The phone and guest buttons are null-checked because the layout may not contain them; the
     * other views are used directly.
     */
    @Override
    protected void setListeners() {
        loginButton.setOnClickListener(this);
        if (phoneLoginButton != null) {
            phoneLoginButton.setOnClickListener(this);
        }
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        if (guestLoginButton != null) {
            guestLoginButton.setOnClickListener(this);
        }
        spinnerLayout.setOnClickListener(this);
        logoView.setVisibility(View.VISIBLE);

        // Both the down and up events of the back key are consumed, so back never closes this
        // dialog. On key down it asks for confirmation, and the positive button ends the whole
        // process with System.exit(0). Other keys return false and pass through.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() { // 返回键
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(activity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.exit(0);
                                    }
                                }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Resolves every view by resource name through ResourcesUtil. It must run before initData and
     * setListeners, which use these fields.
     */
    @Override
    protected void bindViews(View view) {
        accountStore = AccountManager.getInstance().getStore();
        loginButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_login"));
        //for phone number login
        phoneLoginButton = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_spinner_button"));
        accountListView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        spinnerLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_user_RelativeLayout"));
        accountNameView = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_accoumt"));

        arrowView = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_arrow"));
        accountIconView = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_spinner_photo"));
        defaultAccountIcon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_up");
        facebookIcon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_up");
        googleIcon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_up");
        emailIcon = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_up");
        logoView = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_main_title_image"));
        // The header logo bitmap is decoded only when the layout has a title image view.
        if (logoView != null) {
            logoView.setImageBitmap(ResourcesUtil.GetBitmapByName(activity, ResourcesUtil.getDrawable("pd_sdk_logo_head")));
        }
        facebookButton = (Button) view.findViewById(ResourcesUtil.getId("pd_login_facebook"));
        googleButton = (Button) view.findViewById(ResourcesUtil.getId("pd_login_google"));
        guestLoginButton = (Button) view.findViewById(ResourcesUtil.getId("pd_login_guest"));
    }


    /**
     * Reacts only to the delete control in a row. It removes the entry at position and reloads the
     * list. If the list is now empty it clears the header and opens the main fragment; otherwise
     * it fixes selectedIndex and refreshes the adapter.
     */
    @Override
    public void onItemViewClick(View v, int position) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_spinner_delete")) {
            try {
                accountStore.deleteAccount(accountList.get(position));
                accountList = AccountManager.getInstance().getStore().loadAccounts(5);
                if (accountList.size() == 0) {
                    accountNameView.setText(null);
                    arguments.putInt("content_type", 1011);
                    ((PDSDKMainActivity) activity).showFragment("PDSDKMainFragment", arguments);
                } else {
                    // Selection moves to the first entry when the deleted row was the selected
                    // one; a row deleted above it moves it up one, so it keeps its account.
                    if (selectedIndex == position) {
                        selectedIndex = 0;
                        accountNameView.setText(accountList.get(0).getAccount());
                        updateAccountIcon();
                    } else if (selectedIndex > position) {
                        // Example: with selectedIndex 2, deleting the row at position 0 moves the
                        // selection to 1, which is the same account after the reload.
                        selectedIndex--;
                    }
                    accountAdapter.setAccounts(accountList);
                }
            } catch (Exception ex) {
                PDLog.e("删除登录帐号失败");
                PDLog.e(ex);
            }

        }
    }

    /**
     * Loads up to five saved accounts, using an empty list if loading fails. With no accounts it
     * returns before the adapter, row listener, Facebook callback and Google client are set up.
     * Otherwise it shows entry selectedIndex, which is 0 at this point.
     */
    @Override
    protected void initData() {
        arguments = getArguments();
        try {
            accountList = AccountManager.getInstance().getStore().loadAccounts(5);
        } catch (Exception ex) {
            PDLog.e(ex);
            accountList = new ArrayList<AccountEntry>();
        }

        if (accountList.size() == 0) {
            return;
        }
        accountNameView.setText(accountList.get(selectedIndex).getAccount());
        updateAccountIcon();
        accountAdapter = new AccountAdapter(activity, accountList, SpinnerLoginDialog.this);
        accountListView.setAdapter(accountAdapter);
        // A row tap selects that account, updates the header text and icon, and toggles the
        // dropdown, so a tap while the list is open closes it.
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                if (accountList.isEmpty()) {
                    return;
                }

                accountNameView.setText(accountList.get(selectedIndex).getAccount());

                if (dropdownOpen) {
                    dropdownOpen = false;
                    accountListView.setVisibility(View.GONE);
                    arrowView.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                } else {
                    dropdownOpen = true;
                    accountListView.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                }

                updateAccountIcon();
            }
        });

        initFacebookCallback();

        initGoogleSignIn();
    }

    /**
     * 用户登录操作间隔限制
     */
    public void resetRequestFlagDelayed() {
        // The delay comes from MyTimer.getTimer() in milliseconds, as Timer.schedule expects. Each
        // call creates its own Timer, so several tasks can be pending at once, and each of them
        // sets requesting to false and then ends its Timer.
        final Timer timer = new Timer();
        // Cancelling the Timer inside run lets its background thread end once the flag is cleared.
        TimerTask task = new TimerTask() {
            public void run() {
                requesting = false;
                timer.cancel();
            }
        };
        // onClick calls this after every click, so a login click's requesting flag clears
        // MyTimer.getTimer() ms later, whether or not the request has finished.
        timer.schedule(task, MyTimer.getTimer());
    }

    /**
     * Builds a new guest-login dialog on each call. Confirm starts registerGuest and then
     * dismisses; cancel and back only dismiss. The view found by pd_sdk_guest_login_ok is hidden.
     */
    public void showGuestLoginDialog() {
        View view = LayoutInflater.from(activity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", activity), null);
        guestDialog = new AlertDialog.Builder(activity).create();
        guestConfirmButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        guestCancelButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
        guestBackButton = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok")).setVisibility(View.GONE);
        guestConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                registerGuest();
                guestDialog.dismiss();
            }
        });
        guestCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guestDialog.dismiss();
            }
        });
        guestBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guestDialog.dismiss();
            }
        });
        guestDialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        guestDialog.getWindow().setContentView(view);
    }

    /**
     * Casts the host to PDSDKMainActivity, so any other host activity throws ClassCastException
     * here.
     */
    protected void initGoogleSignIn() {
        GoogleSignInHelper.getInstance().initClient((PDSDKMainActivity) activity);
    }

    /**
     * Registers on the LoginManager singleton with a new CallbackManager. Success goes through
     * onLoginSuccess to handleFacebookLogin; cancel and error both hide the HUD and show the same
     * login-failure message.
     */
    protected void initFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    public void onLoginSuccess(LoginResult loginResult) {
                        PDLog.e("登录成功");
                        handleFacebookLogin(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        PDLog.e("登录取消");
                        PDProgressHelper.getInstance().hideHud();
                        PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        PDProgressHelper.getInstance().hideHud();
                        error.printStackTrace();
                        PDLog.e("登录失败");
                        PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult);
                    }
                });
    }

    /**
     * Request code 7 matches startGoogleLogin; every other code goes to the Facebook
     * CallbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignIn(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Stores the host before onCreateView, which needs it to inflate the layout.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Each branch compares the clicked view's id with an id looked up by name. The login branch
     * runs only when saved accounts exist and no request is pending, and it sets requesting first
     * so repeated taps are ignored. Exceptions from autoLogin are logged and swallowed. The header
     * branch toggles the dropdown and its arrow.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_spinner_login")) {
            if (accountList.size() != 0 && !requesting) {
                requesting = true;
                try {
                    autoLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_facebook")) {

            startFacebookLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_google")) {

            startGoogleLogin();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_guest")) {

            showGuestLoginDialog();
        }

        if (v.getId() == ResourcesUtil.getId("pd_login_phone_spinner_button")) {
            arguments.putInt("content_type", 1011);
            ((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragment", arguments);
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_RelativeLayout")) {
            if (dropdownOpen) {
                accountListView.setVisibility(View.GONE);
                arrowView.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_down"));
                dropdownOpen = false;
            } else {
                accountListView.setVisibility(View.VISIBLE);
                arrowView.setImageResource(ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_up"));
                dropdownOpen = true;
            }
        }

        // Runs for every click, including clicks that never set requesting.
        resetRequestFlagDelayed();

    }

    /**
     * A failed Google client connection only hides the HUD.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        PDProgressHelper.getInstance().hideHud();
    }

    /**
     * bindViews must come before initData, which fills the bound views. setListeners runs last and
     * uses getDialog(), which the DialogFragment has already created by the time onCreateView is
     * called.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner", activity), container, false);
        bindViews(rootView);
        initData();
        setListeners();

        return rootView;
    }

    /**
     * Drops view references and empties the shared account list. accountList cannot be null here
     * once initData has run, because a failed load is replaced with an empty list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        loginButton = null;
        phoneLoginButton = null;
        accountList.clear();
        accountListView = null;
        spinnerLayout = null;
        accountNameView = null;
        accountAdapter = null;
        accountName = null;
        rootView = null;
        arrowView = null;
        accountIconView = null;
        accountType = null;
        logoView = null;
    }

    /**
     * Sets the dialog window size from dimension resources on every resume. This runs after super,
     * when the dialog window exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
