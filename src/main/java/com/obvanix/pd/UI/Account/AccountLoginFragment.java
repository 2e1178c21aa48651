/*
 * Shows the login dialog and runs three sign-in paths: Facebook, Google and guest device
 * registration. Phone login and password recovery are handed to other fragments through
 * PDSDKMainActivity.showFragment. Layout binding, listener wiring and click dispatch all branch on
 * the domain area: "kr" uses the row layouts and any other area uses the buttons, so bindViews,
 * setListeners and onClick must agree on that branch. onCreateView calls bindViews, initData and
 * setListeners in that order, so the Facebook callback and Google client exist before any click.
 * Each successful path builds a Bundle with token, userid, account_id and nickname, reports it
 * through PDReflectResult.callBackLogin, stores the account in AccountManager and finishes the
 * host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.account.RegisterApi;
import com.obvanix.pd.google.GoogleSignInHelper;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDGuestImageUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Arrays;

import org.json.JSONObject;

/** @class AccountLoginFragment
 *  @brief 登录
 */
public class AccountLoginFragment extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Host activity, set in onAttach; it is used for the progress HUD, dialogs, string lookups and
     * finish(), and is cast to PDSDKMainActivity for fragment switching and Google client setup.
     */
    private Activity activity;

    /**
     * Created in initFacebookCallback; onActivityResult forwards every result whose request code
     * is not 7 to it, which is how the Facebook SDK delivers the login outcome to the registered
     * callback.
     */
    private CallbackManager callbackManager;
    /**
     * Rebuilt on each Facebook login result, and it stops tracking after its first profile change.
     */
    private ProfileTracker profileTracker;

    /**
     * The fragment's own arguments Bundle, shared by reference: registerGuest and handleLoginCode
     * write keys into it, and it is passed on to the next fragment shown.
     */
    private Bundle arguments;
    /**
     * Id of the account last logged in: "G_" plus the display name for the Facebook and Google
     * paths, or "Guest_" plus the server id for guests.
     */
    private String accountId;

    /**
     * The Button fields are bound only outside the "kr" area and the LinearLayout fields only
     * inside it, so each group stays null in the other area.
     */
    private Button guestButton;  //用户 UI
    private Button phoneLoginButton;
    private LinearLayout googleLayout;
    private LinearLayout facebookLayout;
    private LinearLayout guestLayout;
    /**
     * Recreated each time the guest dialog opens; its buttons are looked up again from the freshly
     * inflated view.
     */
    private AlertDialog guestDialog; //游客
    private Button guestConfirmButton;
    private Button guestCancelButton;
    private ImageView guestBackButton;
    private Button facebookButton;
    private Button googleButton;
    private Button forgetPasswordButton;

    private boolean loginInProgress = false;
    private boolean guestDialogShown = false;

    /**
     * Factory for the dialog: it attaches args, which initData reads back, and applies the
     * pd_sdk_main_dialog style resolved by name.
     */
    public static AccountLoginFragment newInstance(Bundle args){
        AccountLoginFragment fragment = new AccountLoginFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 统一处理登入返回码
     * @param errCode
     * @param msg
     * @param data
     */
    private void handleLoginCode(int errCode, String msg, Object data){
        // Only four server codes get special handling here; any other code does nothing, and the
        // only caller, registerGuest's onFailed, hides the HUD afterwards in every case.
        switch (errCode){
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
                // For this code the failure payload is cast to JSONObject to read the
                // certification flag. The flag and content_type 1000 are written into the shared
                // arguments, which are then handed to the certification fragment.
                String certification_flag = BaseMethod.getCertificationFlag((JSONObject) data);
                arguments.putInt("content_type", 1000);
                arguments.putString("certification_flag", certification_flag);
                ((PDSDKMainActivity)activity).showFragment("PDSDKCertificationFragment", arguments);
                break;
        }
    }

    /**
     * facebook login
     * @param currentProfile
     */
    private void loginWithFacebookProfile(Profile currentProfile) {
        // Both a current access token and a profile are required, because the profile name builds
        // the account id; if either is missing, the HUD is hidden and no request is sent.
        if (AccessToken.getCurrentAccessToken() != null && currentProfile != null) {
            String token = AccessToken.getCurrentAccessToken().getToken();
            String userid = AccessToken.getCurrentAccessToken().getUserId();
            final String name = currentProfile.getName();
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userid)) {
                try {
                    // Once shown, the HUD is hidden in onFailed, in handleLoginResponse, or in the
                    // catch below if openLogin throws.
                    PDProgressHelper.getInstance().showHud(activity, activity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")));
                    // Sends the Facebook access token to the server with provider "facebook". The
                    // server replies with its own token and userid, and these, not the Facebook
                    // ones, go into the result Bundle.
                    AccountApi.openLogin(activity, "facebook", token, new PDHttpBase.OnRequestListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int code, Object data) {
                            handleLoginResponse(code, (HttpMoudleBase) data);
                        }

                        // A plain method of the listener, not an override, that onSuccess calls
                        // with the payload cast to HttpMoudleBase.
                        public void handleLoginResponse(int categary, HttpMoudleBase message){
                            PDProgressHelper.getInstance().hideHud();
                            try {
                                // The response data is parsed as JSON. A missing token or userid
                                // throws JSONException, which is only printed, so neither the
                                // login callback nor finish() runs and the dialog stays open.
                                JSONObject jsonObject = new JSONObject(message.getData().toString());
                                String token = jsonObject.getString("token");
                                String userid = jsonObject.getString("userid");
                                Bundle bundle = new Bundle();
                                bundle.putString("token", token);
                                bundle.putString("userid", userid);
                                // The account id comes from the profile name captured before the
                                // request; for example, a profile named Ann gives G_Ann, which is
                                // used as both account_id and nickname.
                                accountId = "G_" + name;
                                bundle.putString("account_id", accountId);
                                bundle.putString("nickname", accountId);
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                // Saving to AccountManager is best effort: the login callback has
                                // already fired, so any exception here is swallowed and the
                                // activity still finishes.
                                try {
                                    if (AccountManager.getInstance() != null) {
                                        AccountManager.getInstance().addAccount(accountId, token, userid, "ACCOUNT", "fb_acc_type");
                                    }
                                } catch (Exception e) {
                                }
                                activity.finish();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailed(int errCode, String msg, Object data) {
                            // On server failure only the HUD is hidden; no failure callback is
                            // sent and the dialog stays open for another try.
                            PDProgressHelper.getInstance().hideHud();
                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                    PDProgressHelper.getInstance().hideHud();
                }
            }
             else {
                PDProgressHelper.getInstance().hideHud();
            }

        }
        else {
            PDProgressHelper.getInstance().hideHud();
        }
    }

    private void onFacebookLoginResult(LoginResult loginResult) {
        // The tracker picks up the profile if the Facebook SDK loads it after login. It stops
        // after its first change, so later profile updates do not trigger another server login.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    loginWithFacebookProfile(currentProfile);
                }
                profileTracker.stopTracking();
            }
        };
        profileTracker.startTracking();
        // If the profile is already cached, this logs in at once. If Profile.getCurrentProfile()
        // is still null, loginWithFacebookProfile only hides the HUD and leaves the login to the
        // tracker's callback.
        if (loginResult.getAccessToken() != null) {
            loginWithFacebookProfile(Profile.getCurrentProfile());
        }
    }

    /**
     * Receives the result that onActivityResult parsed from the sign-in intent. On failure, the
     * HUD shown by loginWithGoogle is hidden and no callback is reported.
     */
    private void onGoogleSignInResult(GoogleSignInResult result) {
        Log.d("tg", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("tg", "display name: " + acct.getDisplayName());
            final String name = acct.getDisplayName();
            String url = acct.getPhotoUrl() == null ? null : acct.getPhotoUrl().toString();
            final String idToken = acct.getIdToken();
            String id = acct.getId();
            String email = acct.getEmail();

            PDProgressHelper.getInstance().showHud(activity, activity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")));
            // Sends the Google ID token with provider "google". Response handling matches the
            // Facebook path, except that the stored account type is gp_acc_type.
            AccountApi.openLogin(activity, "google", idToken, new PDHttpBase.OnRequestListener() {
                            @Override
                            public void onStart() {

                            }
    
                            @Override
                            public void onSuccess(int code, Object data) {
                                handleLoginResponse(code, (HttpMoudleBase) data);
                            }
    
                            public void handleLoginResponse(int categary, HttpMoudleBase message){
                                PDProgressHelper.getInstance().hideHud();
                                try {
                                    JSONObject jsonObject = new JSONObject(message.getData().toString());
                                    String token = jsonObject.getString("token");
                                    String userid = jsonObject.getString("userid");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("token", token);
                                    bundle.putString("userid", userid);
                                    // For example, a display name of Ann gives G_Ann; a null
                                    // display name gives G_null through string concatenation.
                                    accountId = "G_" + name;
                                    bundle.putString("account_id", accountId);
                                    bundle.putString("nickname", accountId);
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                    try {
                                        if (AccountManager.getInstance() != null) {
                                            AccountManager.getInstance().addAccount(accountId, token, userid, "ACCOUNT", "gp_acc_type");
                                        }
                                    } catch (Exception e) {
                                    }
                                    activity.finish();
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailed(int errCode, String msg, Object data) {
                                PDProgressHelper.getInstance().hideHud();
                            }
                        });
        }
        else {
            PDProgressHelper.getInstance().hideHud();
        }
    }

    /**
     * Parses the registration payload from registerGuest. It must hold id, recode, token and
     * userid; a missing key sends RESULT_CODE_FAIL with token "errorToken" instead of a success.
     */
    private void onGuestLoginResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            Bundle bundle = new Bundle();
            String id = jsonObject.getString("id");
            String recode = jsonObject.getString("recode");
            // Outside the "kr" area, the id and recode are written to an image through
            // PDGuestImageUtils before the login completes.
            if (!PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
                PDGuestImageUtils.onSaveGuestInfoToImage(activity, id, recode);
            }
            String token = jsonObject.getString("token");
            String userid = jsonObject.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", userid);
            // For example, server id 12345 gives Guest_12345, which is used as account_id,
            // nickname and the AccountManager key.
            accountId = "Guest_" + id;
            bundle.putString("account_id", accountId);
            bundle.putString("nickname", accountId);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (AccountManager.getInstance() != null) {
                    AccountManager.getInstance().addAccount("Guest_" + id, token,
                            userid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e){
            }
            // finish() runs only after a fully parsed response; on the failure path the activity
            // stays open.
            activity.finish();
        } catch(Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * Registers this device as a guest account; it is started from the guest dialog's confirm
     * button.
     */
    private void registerGuest() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(activity, (String)activity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Records the account type in the shared arguments before the request, so it is also
        // present when handleLoginCode forwards those arguments to the certification fragment.
        arguments.putString("account_type", "guest_acc_type");
        RegisterApi.registerDevice(activity, new PDHttpBase.OnRequestListener() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int code, Object data) {
                PDLog.i("guest login success");
                // The HUD is hidden before parsing, so a parse failure in onGuestLoginResult
                // leaves no spinner behind.
                PDProgressHelper.getInstance().hideHud();
                HttpMoudleBase httpMoudleBase = (HttpMoudleBase) data;
                onGuestLoginResult(httpMoudleBase.getData().toString());
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                PDLog.e("guest login failed " + code + " " + msg);
                // handleLoginCode runs first; the hideHud after it covers the codes it does not
                // hide itself.
                handleLoginCode(code, msg, obj);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    @Override
    protected void setListeners() {
        // This must test the same area as bindViews, since only the views bound for that area are
        // non-null.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            googleLayout.setOnClickListener(this);
            guestLayout.setOnClickListener(this);
            facebookLayout.setOnClickListener(this);
        }
        else {
            guestButton.setOnClickListener(this);
            phoneLoginButton.setOnClickListener(this);
            googleButton.setOnClickListener(this);
            facebookButton.setOnClickListener(this);
            forgetPasswordButton.setOnClickListener(this);
        }
        setBackKeyListener();
    }

    @Override
    protected void bindViews(View view) {
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            googleLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_google_login_lv"));
            facebookLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_facebook_lv"));
            guestLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_guest_login_lv"));
            // The layout holds both the row group and the button group, and each area hides the
            // group it does not use.
            view.findViewById(ResourcesUtil.getId("pd_login_buttons")).setVisibility(View.GONE);
        }
        else {
            view.findViewById(ResourcesUtil.getId("pd_login_rows")).setVisibility(View.GONE);
            guestButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
            phoneLoginButton = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_button"));
            forgetPasswordButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword"));
            facebookButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
            googleButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        }
    }

    @Override
    protected void initData() {
        // Arguments are read first so that later handlers can write into them. The Facebook
        // callback must be registered before onActivityResult forwards results to callbackManager.
        arguments = getArguments();
        initFacebookCallback();
        initGoogleSignIn();
    }

    /**
     * 点击back键时, 监听事件
     */
    public void setBackKeyListener() {
        // Intercepts back on the dialog: it never closes the login dialog and instead asks whether
        // to quit.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the key-down event opens the prompt, while both down and up are
                    // consumed, so one press shows one prompt.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(activity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming ends the whole process with
                                                // System.exit(0) rather than just closing the
                                                // dialog.
                                                System.exit(0);
                                            }
                                        })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
                    }
                    return true;
                } else {

                    return false;
                }
            }
        });
    }

    /**
     * 显示游客登入对话框
     */
    public void showGuestLoginDialog() {
        View view = LayoutInflater.from(activity).inflate(ResourcesUtil.getLayout(
                "pd_sdk_dialog_user_guest_login",  activity), null);
        // The layout holds both sets of buttons. "kr" uses confirm, cancel and back; other
        // areas use ok and back only. The set that is not used is hidden.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            guestDialog = new AlertDialog.Builder(activity).create();
            guestConfirmButton = (Button) view.findViewById(
                    ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
            guestCancelButton = (Button) view.findViewById(
                    ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
            guestBackButton = (ImageView)view.findViewById(
                    ResourcesUtil.getId("pd_sdk_login_guest_back"));
            view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok")).setVisibility(View.GONE);
            guestConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerGuest();
                    // Registration starts before dismissing; its callbacks use the fragment's
                    // activity, not this dialog.
                    guestDialog.dismiss();
                }
            });
            guestCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guestDialog.dismiss();
                }
            });
            guestBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guestDialog.dismiss();
                }
            });
        }
        else {
            guestDialog = new AlertDialog.Builder(activity).create();
            guestConfirmButton = (Button) view.findViewById(
                    ResourcesUtil.getId("pd_sdk_guest_login_ok"));
            view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm")).setVisibility(View.GONE);
            view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel")).setVisibility(View.GONE);
            guestBackButton = (ImageView)view.findViewById(
                    ResourcesUtil.getId("pd_sdk_login_guest_back"));
            guestConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerGuest();
                    guestDialog.dismiss();
                }
            });
            guestBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guestDialog.dismiss();
                }
            });
        }

        // The view is set on the window after show(), because showing an AlertDialog first runs
        // its onCreate, which installs its own content and would replace a view set earlier.
        guestDialog.show();
        guestDialog.getWindow().setContentView(view);
    }

    /**
     * 使用 facebook 帐号登入
     */
    public void loginWithFacebook() {
        // The HUD stays up until the server login finishes or the Facebook callback reports cancel
        // or error.
        PDProgressHelper.getInstance().showHud(activity, (String)activity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        // Clears the current Facebook session before requesting a new login with the
        // public_profile and email read permissions.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * 使用 Google 帐号登入
     */
    public void loginWithGoogle() {
        // When Google sign-in is unavailable, an error dialog and a message are shown and no HUD
        // is started.
        if (GoogleSignInHelper.getInstance().isAvailable() == true) {
            PDProgressHelper.getInstance().showHud(activity, (String)activity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));
            Intent signInIntent = GoogleSignInHelper.getInstance().getSignInIntent();
            // Request code 7 is the value onActivityResult checks to route the result to the
            // Google handler, so the two must stay equal.
            startActivityForResult(signInIntent, 7);
        }
        else {
            GoogleSignInHelper.getInstance().showErrorDialog(activity);
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
        }
    }

    /**
     * set google login callback
     */
    protected void initGoogleSignIn() {
        // The host is cast to PDSDKMainActivity, so this fragment only works inside that activity.
        GoogleSignInHelper.getInstance().initClient((PDSDKMainActivity)activity);
    }

    /**
     * set facebook login callback
     */
    protected void initFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();
        // Registered on the LoginManager singleton; results reach onFacebookLoginResult only after
        // onActivityResult forwards them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookLoginResult(loginResult);
            }
            @Override
            public void onCancel() {
                // Cancel and error both hide the HUD and show the same failure message; neither
                // sends a result through PDReflectResult.
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
            }
            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            onGoogleSignInResult(result);
        } else {
            // Any other request code goes to the Facebook callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so an if-chain is used instead of a switch on
        // constants; the area check decides which set of ids can match.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            if (v.getId() == ResourcesUtil.getId("pd_google_login_lv")) {
                loginWithGoogle();
            }
            else if (v.getId() == ResourcesUtil.getId("pd_facebook_lv")) {
                loginWithFacebook();
            }
            else if (v.getId() == ResourcesUtil.getId("pd_guest_login_lv")) {
                showGuestLoginDialog();
            }
        }
        else {
            // Forgot-password and phone login hand the same shared arguments to other fragments of
            // PDSDKMainActivity.
            if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
                showGuestLoginDialog();
            }

            else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword")) {
                ((PDSDKMainActivity) activity).showFragment("PDSDKRetrievePasswordFragment", arguments);
            }

            else if (v.getId() == ResourcesUtil.getId("pd_login_phone_button")) {
                ((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragment", arguments);
            }

            else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
                loginWithFacebook();
            }

            else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
                loginWithGoogle();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is available here because onAttach runs before onCreateView.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main",  activity), container, false);
        activity.getWindowManager().getDefaultDisplay();
        // bindViews must run before setListeners, which attaches listeners to the views bound
        // here.
        bindViews(view);
        initData();
        setListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fixed dialog size from dimension resources is applied on each resume, once the dialog
        // window exists.
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }
}
