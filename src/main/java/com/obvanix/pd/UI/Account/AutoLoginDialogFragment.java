/*
 * Shows a small waiting dialog with the account name and a loading animation, and two seconds
 * later signs in. It uses either a name and password or a stored token and user id, chosen in
 * initData from content_type and, for 1013, from login_type. A Timer task posts message 1 to
 * handler, whose handleMessage calls attemptLogin; the login calls also receive the handler.
 * Success goes through handleLoginJson, which stores the account, reports the result through
 * PDReflectResult and finishes the activity. Failure codes choose the next screen, each written
 * into the shared arguments Bundle, and the switch button abandons the attempt.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AutoLoginDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView accountText;
    private Button switchButton;
    /**
     * One-shot timer that triggers the login 2000 ms after initData. onClick cancels it, so a
     * switch within that window sends no request.
     */
    private Timer delayTimer;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private Timer tickTimer;
    private Bundle arguments;
    private String loginName;
    private String password;
    private String token;
    private String userId;
    private Activity activity;
    /**
     * Account id parsed from a failure response and passed on to the activation screen.
     */
    private String accountIdValue;
    /**
     * In token mode it is converted by BaseMethod.getAccounttype for the request, and it also
     * chooses the relogin screen after a default failure.
     */
    private String accountType;
    /**
     * Stays at 0, the value of modeAccount, unless initData matches a content type.
     */
    private int loginMode;
    private View rootView;
    /**
     * These are constant expressions, which lets onClick use modeAccount as a case label.
     */
    private final int modeAccount = 0;
    private final int modeToken = 1;
    /**
     * Set by the switch button. A login response that still arrives afterwards stores the account
     * but neither reports success nor finishes the activity, and a failure switches no screen.
     */
    private boolean cancelledBySwitch = false;

    /**
     * The Bundle must carry content_type and the fields that initData reads for it.
     */
    public static AutoLoginDialogFragment newInstance(Bundle args) {
        AutoLoginDialogFragment f = new AutoLoginDialogFragment();
        f.setArguments(args);

        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return f;
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the fragment, and attemptLogin runs there rather than on the timer thread. Message 1 starts
     * the login, and any exception it throws is only logged, so the handler keeps working.
     * Messages 2 and 3 open the account spinner with content_type 1002 and 1001 respectively.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    try {
                        AutoLoginDialogFragment.this.attemptLogin();
                    } catch (Exception exception) {
                        PDLog.e("网络请求异常");
                    }
                    break;
                case 2:
                    AutoLoginDialogFragment.this.arguments.putInt("content_type", 1002);
                    ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKLoginFragmentSpinner", AutoLoginDialogFragment.this.arguments);
                    break;
                case 3:
                    AutoLoginDialogFragment.this.arguments.putInt("content_type", 1001);
                    ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKLoginFragmentSpinner", AutoLoginDialogFragment.this.arguments);
                    break;
            }
        }
    };

    /**
     * Parses token and userid from the response data; if either key is missing, the catch opens
     * PDSDKMainFragment with content_type 1002. Both values and loginName are copied into the
     * result bundle, where loginName serves as both account_id and nickname.
     */
    private void handleLoginJson(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            Bundle bundle = new Bundle();
            token = object.getString("token");
            userId = object.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userId);
            bundle.putString("account_id", this.loginName);
            bundle.putString("nickname", this.loginName);

            // In account mode the stored category follows the name. isCustom is tested first, then
            // isEmail, so a name accepted by both is stored as cu_acc_type. Any other name, and
            // every token login, stores empty type strings. A failing addAccount is swallowed, so
            // the result is still reported.
            if (this.loginMode == AutoLoginDialogFragment.this.modeAccount) {
                if (PDStringUtils.isCustom(this.loginName)) {
                    try {
                        if (AccountManager.getInstance() != null) {
                            AccountManager.getInstance().addAccount(this.loginName, token, userId, "ACCOUNT", "cu_acc_type");
                        }
                    } catch (Exception exception) {
                    }
                } else if (PDStringUtils.isEmail(this.loginName)) {
                    try {
                        if (AccountManager.getInstance() != null) {
                            AccountManager.getInstance().addAccount(this.loginName, token, userId, "ACCOUNT", "em_acc_type");
                        }
                    } catch (Exception exception) {
                    }
                } else {
                    try {
                        if (AccountManager.getInstance() != null) {
                            AccountManager.getInstance().addAccount(this.loginName, token, userId, "", "");
                        }
                    } catch (Exception exception) {
                    }
                }
            } else {
                try {
                    if (AccountManager.getInstance() != null) {
                        AccountManager.getInstance().addAccount(this.loginName, token, userId, "", "");
                    }
                } catch (Exception exception) {
                }
            }

            if (!cancelledBySwitch) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                AutoLoginDialogFragment.this.activity.finish();
            }
        } catch (Exception exception) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(exception);
            this.arguments.putInt("content_type", 1002);
            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKMainFragment", AutoLoginDialogFragment.this.arguments);
        }
    }


    /**
     * The anim resource must be an AnimationDrawable, since the background is cast to one. dismiss
     * later stops it through the same field.
     */
    private void startLoadingAnimation() {
        this.loadingImage.setBackgroundResource(ResourcesUtil.getAnim("pd_sdk_dialog_loading_anim"));
        this.loadingAnimation = (AnimationDrawable) this.loadingImage.getBackground();
        this.loadingAnimation.start();
    }


    private void switchToWechatRelogin() {
        this.arguments.putInt("content_type", 1001);
        ((PDSDKMainActivity) this.activity).showFragment("PDSDKWechatReLoginFragment", this.arguments);
    }


    /**
     * A TimerTask runs on the Timer's own thread, so it only posts message 1 and leaves the login
     * call to handler.
     */
    private void scheduleDelayedLogin() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                AutoLoginDialogFragment.this.handler.sendMessage(msg);
            }
        };
        // Each call creates a new Timer, and the field keeps the latest one so that onClick and
        // onDestroy can cancel it.
        AutoLoginDialogFragment.this.delayTimer = new Timer();
        AutoLoginDialogFragment.this.delayTimer.schedule(task, 2000);
    }


    /**
     * The task body is empty. The timer fires every 1000 ms after a 100 ms delay until a login
     * callback, the switch button or onDestroy cancels it, and its thread lives until then.
     */
    private void startTickTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
            }
        };
        this.tickTimer = new Timer();
        this.tickTimer.schedule(task, 100, 1000);
    }


    @Override
    protected void setListeners() {
        this.switchButton.setOnClickListener(this);

        // Back is consumed on both key-down and key-up and does nothing, so Back never cancels
        // this dialog; the switch button or a login result moves on.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }

        });
    }

    @Override
    protected void bindViews(View v) {
        this.accountText = (TextView) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_acc_TextView"));
        this.switchButton = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button"));
        this.loadingImage = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_loading_ImageView"));
    }


    /**
     * Fills in the credentials for the chosen mode. 1006, 1007 and 1008 read login_name and
     * login_password for account mode, and 1000 reads token, userid and account_type for token
     * mode. 1013 does either according to login_type, 1 for token and 0 for account, as
     * ActivationDialogFragment sets it. An exception before scheduleDelayedLogin is only logged,
     * so no login would follow.
     */
    @Override
    protected void initData() {
        try {
            this.arguments = getArguments();
            cancelledBySwitch = false;

            if (1006 == this.arguments.getInt("content_type")) {
                loginName = this.arguments.getString("login_name");
                password = this.arguments.getString("login_password");
                accountType = "acc_acc_type";
                loginMode = this.modeAccount;
            }

            if (1007 == this.arguments.getInt("content_type")) {
                loginName = this.arguments.getString("login_name");
                password = this.arguments.getString("login_password");
                accountType = "acc_acc_type";
                loginMode = this.modeAccount;
            }

            if (1008 == this.arguments.getInt("content_type")) {
                this.loginName = this.arguments.getString("login_name");
                password = this.arguments.getString("login_password");
                accountType = "acc_acc_type";
                loginMode = this.modeAccount;
            }

            if (1000 == this.arguments.getInt("content_type")) {
                this.loginName = this.arguments.getString("login_name");
                this.token = this.arguments.getString("token");
                this.userId = this.arguments.getString("userid");
                this.accountType = this.arguments.getString("account_type");
                loginMode = modeToken;
            }

            if (1013 == this.arguments.getInt("content_type")) {
                int loginType = arguments.getInt("login_type");

                if (loginType == 1) {
                    this.loginName = this.arguments.getString("login_name");
                    this.token = this.arguments.getString("token");
                    this.userId = this.arguments.getString("userid");
                    this.accountType = this.arguments.getString("account_type");
                    loginMode = modeToken;
                } else if (loginType == 0) {
                    this.loginName = this.arguments.getString("login_name");
                    this.password = this.arguments.getString("login_password");
                    this.accountType = "account_type";
                    loginMode = modeAccount;
                }
            }

            this.accountText.setText(this.loginName);
            // startLoadingAnimation needs loadingImage, which bindViews set before initData ran.
            startTickTimer();
            startLoadingAnimation();
            scheduleDelayedLogin();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Runs on the handler's thread. In name-and-password mode, a password rejected by isPassword or
     * a name rejected by isTwAccount returns to PDSDKMainFragment without sending a request.
     */
    public void attemptLogin() {
        if (loginMode == modeAccount) {
            if (!PDStringUtils.isPassword(password)) {
                ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKMainFragment", AutoLoginDialogFragment.this.arguments);
                return;
            } else {
                if (PDStringUtils.isTwAccount(this.loginName) == false) {
                    ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKMainFragment", AutoLoginDialogFragment.this.arguments);
                    return;
                }
            }

            // The handler and activity are passed along, and the listener below decides what
            // follows the response.
            AccountApi.login(handler, AutoLoginDialogFragment.this.activity, this.loginName, this.password, new PDHttpBase.OnRequestListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailed(int code, String msg, Object data) {
                    PDLog.e("login failed  " + code + " " + msg);
                    // After the switch button, a failure only logs and the screen chosen there
                    // stays.
                    if (cancelledBySwitch) return;
                    tickTimer.cancel();
                    // Closes this dialog before another screen opens. Content_type 1002 is the
                    // default here, and later cases may overwrite it.
                    AutoLoginDialogFragment.this.dismiss();
                    AutoLoginDialogFragment.this.arguments.putInt("content_type", 1002);
                    JSONObject object = null;

                    switch (code) {
                        // These two codes carry JSON with an accountid in data. If it can't be
                        // read, only a log line follows and no next screen opens. Otherwise the
                        // activation screen gets content_type 1001, which ActivationDialogFragment
                        // maps back to login_type 0, a name-and-password retry.
                        case 10112110:
                        case 10112208:
                            try {
                                object = new JSONObject(data.toString());
                                AutoLoginDialogFragment.this.accountIdValue = object.getString("accountid");
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析激活用的accountid失败");
                                break;
                            }

                            AutoLoginDialogFragment.this.arguments.putInt("content_type", 1001);
                            AutoLoginDialogFragment.this.arguments.putString("accountid", accountIdValue);
                            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDActivationFragment", AutoLoginDialogFragment.this.arguments);
                            break;
                        case 10112111:
                            AutoLoginDialogFragment.this.arguments.putString("account_type", "account_email");
                            AutoLoginDialogFragment.this.arguments.putInt("login_type", 0);
                            // For this code and 10112209, data must be a JSONObject, since it is
                            // cast before BaseMethod extracts the certification flag. Both go to
                            // certification with login_type 0 and differ only in account_type.
                            String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) data);
                            AutoLoginDialogFragment.this.arguments.putString("certification_flag", certificationFlag);
                            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKCertificationFragment", AutoLoginDialogFragment.this.arguments);
                            break;
                        case 10112209:
                            AutoLoginDialogFragment.this.arguments.putString("account_type", "account_phone");
                            AutoLoginDialogFragment.this.arguments.putInt("login_type", 0);
                            AutoLoginDialogFragment.this.arguments.putString("certification_flag", BaseMethod.getCertificationFlag((JSONObject) data));
                            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKCertificationFragment", AutoLoginDialogFragment.this.arguments);
                            break;
                        default:
                            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKLoginFragmentSpinner", AutoLoginDialogFragment.this.arguments);
                            break;
                    }
                }

                @Override
                public void onSuccess(int code, Object data) {
                    PDLog.i("login success");
                    // Stops the tick timer whether or not the switch button was pressed;
                    // handleLoginJson decides what else happens.
                    tickTimer.cancel();
                    handleLoginJson(((HttpMoudleBase) data).getData().toString());
                }
            });
        } else if (loginMode == modeToken) {
            // Token mode: the stored account type is converted first, and empty strings fill the
            // four middle request parameters.
            String accountType = BaseMethod.getAccounttype(this.accountType);

            AccountApi.autoLogin(handler, AutoLoginDialogFragment.this.activity, token, userId, "", "", "", "", accountType, new PDHttpBase.OnRequestListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailed(int code, String msg, Object data) {
                    PDLog.e("auto login failed  " + code + " " + msg);
                    if (cancelledBySwitch) return;
                    tickTimer.cancel();
                    AutoLoginDialogFragment.this.dismiss();
                    JSONObject object = null;

                    switch (code) {
                        case 404:
                            arguments.putInt("content_type", 1002);
                            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKLoginFragmentSpinner", AutoLoginDialogFragment.this.arguments);
                            break;
                        case 10112409:
                            try {
                                object = new JSONObject(data.toString());
                                accountIdValue = object.getString("accountid");
                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析激活用的accountid失败");
                                break;
                            }

                            // Unlike the account-mode case, content_type 1002 goes to activation
                            // here, so ActivationDialogFragment later sets login_type 1 and a
                            // token retry follows.
                            AutoLoginDialogFragment.this.arguments.putString("accountid", accountIdValue);
                            AutoLoginDialogFragment.this.arguments.putInt("content_type", 1002);
                            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDActivationFragment", AutoLoginDialogFragment.this.arguments);
                            break;
                        case 10112410:
                        case 10112411:
                            // Both codes lead to certification with login_type 1, the token branch
                            // of content type 1013. data must be a JSONObject here too.
                            String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) data);

                            AutoLoginDialogFragment.this.arguments.putString("certification_flag", certificationFlag);
                            AutoLoginDialogFragment.this.arguments.putInt("login_type", 1);
                            AutoLoginDialogFragment.this.arguments.putInt("content_type", 1002);
                            ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKCertificationFragment", AutoLoginDialogFragment.this.arguments);
                            break;
                        default:
                            try {
                                // Entries in the list from loadAccounts whose user id matches this
                                // login are removed from that list. Any exception is logged, and
                                // the screen choice below still runs.
                                List<AccountEntry> users = AccountManager.getInstance().getStore().loadAccounts(5);
                                for (AccountEntry ai : users) {
                                    if (ai.getUserId().equals(AutoLoginDialogFragment.this.userId)) {
                                        users.remove(ai);
                                    }
                                }
                            } catch (Exception e) {
                                PDLog.e(e);
                            }

                            // The account type then chooses the screen. wx_acc_type goes to
                            // switchToWechatRelogin with content_type 1001, and qq_acc_type opens
                            // nothing after the dismiss above. Any other type opens
                            // PDSDKLoginFragment with 1002.
                            switch (AutoLoginDialogFragment.this.accountType) {
                                case "qq_acc_type":
                                    break;
                                case "wx_acc_type":
                                    AutoLoginDialogFragment.this.switchToWechatRelogin();
                                    break;
                                default:
                                    AutoLoginDialogFragment.this.arguments.putInt("content_type", 1002);
                                    ((PDSDKMainActivity) AutoLoginDialogFragment.this.activity).showFragment("PDSDKLoginFragment", AutoLoginDialogFragment.this.arguments);
                                    break;
                            }
                            break;
                    }
                }

                @Override
                public void onSuccess(int code, Object data) {
                    PDLog.i("auto login success");
                    tickTimer.cancel();
                    handleLoginJson(((HttpMoudleBase) data).getData().toString());
                }
            });
        }
    }

    /**
     * Overridden so that every close, including one from callbacks that run after state is saved,
     * uses dismissAllowingStateLoss and stops the animation. loadingAnimation must already exist,
     * which holds once startLoadingAnimation has run in initData.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();

        if (this.loadingAnimation.isRunning()) {
            this.loadingAnimation.stop();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Cancelling the dialog ends the whole activity rather than returning to a login screen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }

    @Override
    public void onClick(View view) {
        // cancelledBySwitch is set first, so a request already in flight is ignored when it
        // returns. The delay timer is cancelled, so no request starts if the tap comes within the
        // 2000 ms.
        if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button")) {
            cancelledBySwitch = true;
            delayTimer.cancel();

            switch (loginMode) {
                // Account mode returns to the name-and-password form with content_type 1001; token
                // mode returns to the spinner with 1002.
                case modeAccount:
                    arguments.putInt("content_type", 1001);
                    ((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragment", arguments);
                    break;
                default:
                    arguments.putInt("content_type", 1002);
                    ((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragmentSpinner", arguments);
                    break;
            }

            // The timer and the dialog are closed after the next screen has been requested.
            tickTimer.cancel();
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view binding, argument reading and listeners run in this order because
        // initData and setListeners rely on the views and on getDialog.
        this.rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_auto_login", activity), container, false);
        bindViews(this.rootView);
        initData();
        setListeners();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers end with the dialog, whichever way it closed.
        if (this.tickTimer != null) this.tickTimer.cancel();
        if (this.delayTimer != null) this.delayTimer.cancel();
        // Clearing these fields drops the references to views, password and token once the
        // fragment is gone.
        this.accountText = null;
        this.switchButton = null;
        this.loadingImage = null;
        this.token = null;
        this.loginName = null;
        this.password = null;
        this.userId = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the small dialog dimensions, applied in onResume once the window exists.
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_h"));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }
}
