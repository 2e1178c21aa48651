/*
 * A dialog that reads an account and password, checks them and the network connection, then sends
 * a guest record request through AccountApi while a progress indicator shows. On a successful
 * reply, the JSON data's token and userid are reported through PDReflectResult.callBackLogin and
 * saved in AccountManager, and the host activity is finished. The loginInProgress flag is set on
 * each accepted tap and cleared only by a timer, so repeated taps cannot start overlapping
 * requests during that delay. onAttach must run before onCreateView, because inflation and every
 * message lookup use the stored activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LookAccountDialog extends BaseDialogFragment implements View.OnClickListener {
    private Activity activity;
    private ImageView backButton;
    private EditText accountInput, passwordInput;
    private Button loginButton;

    private String account;
    private String password;
    private String accountType;

    /**
     * Stays true from an accepted tap until releaseLoginLock's timer clears it, whether or not the
     * request has finished by then.
     */
    private boolean loginInProgress = false;

    /**
     * The style is resolved by name and applied here, in the factory, because DialogFragment only
     * honours setStyle before its dialog is created.
     */
    public static LookAccountDialog newInstance(Bundle bundle) {
        LookAccountDialog dialog = new LookAccountDialog();
        dialog.setArguments(bundle);
        dialog.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return dialog;
    }

    /**
     * Any exception, such as unparseable text or a missing "token" or "userid" key, reports
     * RESULT_CODE_FAIL with token "errorToken" and leaves the dialog open. The nickname is
     * "Guest_" plus the account; for example, account "abc" gives "Guest_abc", which is also the
     * name stored in AccountManager.
     */
    private void handleLoginResponse(String response) {
        try {
            JSONObject dataJson = new JSONObject(response);
            Bundle extras = new Bundle();
            String token = dataJson.getString("token");
            String userId = dataJson.getString("userid");
            extras.putString("token", token);
            extras.putString("userid", userId);
            extras.putString("account_id", account);
            extras.putString("nickname", "Guest_" + account);

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, extras);
            // The save has its own try so that a storage exception cannot send a fail callback
            // after success has already been reported.
            try {
                if (AccountManager.getInstance() != null)
                    AccountManager.getInstance().addAccount("Guest_" + account, token, userId, "ACCOUNT", accountType);
            } catch (Exception e) {
            }

            // This finishes the whole host activity, not just this dialog.
            activity.finish();

        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle extras = new Bundle();
            extras.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, extras);
        }
    }

    /**
     * Resets loginInProgress once, on a new Timer thread that then ends, after the
     * MyTimer.getTimer() delay.
     */
    public void releaseLoginLock() {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                loginInProgress = false;
                timer.cancel();
            }
        };

        timer.schedule(timerTask, MyTimer.getTimer());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked separately, and only the second one leads to a login.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_look_account_back")) {
            this.dismiss();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_look_account_button")) {
            // accountType is set before validation so that requestLogin can capture it along with
            // the account.
            accountType = "guest_acc_type";
            if (!validateInput()) {
                // 输入不合法
            } else if (!loginInProgress) {
                // The lock's release is scheduled before the request starts, so it expires after
                // the MyTimer delay even if no reply ever arrives.
                loginInProgress = true;
                releaseLoginLock();
                // This only catches exceptions thrown while starting the request; HTTP failures
                // arrive later through onFailed.
                try {
                    requestLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }
    }

    /**
     * Copies both fields into the instance variables, then checks in order: empty account, empty
     * password, a password containing a space, and no network. The first check that fails shows
     * its message and returns false. For example, the password "a b" fails the third check, while
     * spaces in the account are accepted.
     */
    private boolean validateInput() {
        // 获取用户输入的相关信息
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account) || account.length() < 1) {
            String errorMsg = activity.getString(ResourcesUtil.getString("pd_sdk_error_account"));
            PDPopMsg.showMsg(activity, errorMsg);
            return false;
        }
        if (TextUtils.isEmpty(password) || password.length() < 1) {
            String errorMsg = activity.getString(ResourcesUtil.getString("pd_sdk_error_Password"));
            PDPopMsg.showMsg(activity, errorMsg);
            return false;
        }
        if (password.contains(" ")) {
            String errorMsg = activity.getString(ResourcesUtil.getString("pd_sdk_error_space"));
            PDPopMsg.showMsg(activity, errorMsg);
            return false;
        }

        if (!NetWorkUtils.isNetworkConnected(activity)) {
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            return false;
        }

        return true;
    }

    private void requestLogin() {
        // The reply logs in the account it was sent for, even after onDestroy has cleared the fields.
        final String sentAccount = account, sentAccountType = accountType;
        // The HUD is hidden in both onFailed and onRequestSuccess.
        PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        AccountApi.guestRecord(activity, account, password, new PDHttpBase.OnRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailed(int code, String failContent, Object data) {
                // A failure only logs and hides the HUD; no login callback is sent, and the lock
                // stays set until its timer runs.
                PDLog.e("login failed  " + code + " " + failContent);
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onSuccess(int code, Object result) {
                // The result is cast to HttpMoudleBase, and its getData().toString() is the JSON
                // text that handleLoginResponse parses.
                onRequestSuccess(code, (HttpMoudleBase) result);
            }

            public void onRequestSuccess(int code, HttpMoudleBase httpMoudleBase) {
                PDLog.i("login success");
                PDProgressHelper.getInstance().hideHud();
                account = sentAccount;
                accountType = sentAccountType;
                handleLoginResponse(httpMoudleBase.getData().toString());
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout lookup uses activity, which onAttach must already have set.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_look_account", activity), container, false);
        bindViews(rootView);
        // bindViews must run before setListeners, because the listeners attach to the views it
        // fills in.
        initData();
        setListeners();
        return rootView;
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews(View view) {
        backButton = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_back"));
        accountInput = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_uid"));
        passwordInput = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_pwd"));
        loginButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_look_account_button"));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reply callback restores account and accountType from its captured copies, so
        // clearing them here does not affect a request already in flight.
        backButton = null;
        accountInput = null;
        passwordInput = null;
        loginButton = null;
        password = null;
        accountType = null;
        account = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is done in onResume because the dialog's window exists by then; both dimensions
        // are looked up by resource name.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);

    }
}
