/*
 * Lets the user enter a phone number or email, request a verification code for it, and set a new
 * password with that code. onCreateView runs bindViews, initData and setListeners in that order,
 * so the views exist before the countdown timer and click listeners are attached to them. Every
 * click goes through onClick, which sends the code, submits the reset, toggles password visibility
 * or closes the dialog. After a successful reset, the account and new password are written into
 * the argument bundle, which is passed to the host activity's showFragment under the name
 * PDSDKAutoLoginFragment. A submitting flag, cleared by a timer after each commit click, turns
 * quick repeated commit taps into a wait message.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountCodeHttp;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

public class RetrievePasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Host activity saved in onAttach, which runs before onCreateView; it supplies strings, toasts
     * and the HTTP context, and on success it is cast to PDSDKMainActivity.
     */
    private Activity activity;
    /**
     * Set from getArguments() in initData, so it is the bundle given to newInstance; the success
     * path writes login fields into that same bundle before passing it on.
     */
    private Bundle bundle;

    private ImageView backView;
    private EditText accountEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private Button getCodeButton;
    private Button commitButton;
    private CheckBox showPwdCheck;

    /**
     * Created with the field, so it exists before initData attaches it to the get-code button. The
     * arguments are 60100 ms in total and 1000 ms per tick. onDestroy cancels it and sets it to
     * null, so a code request that answers later leaves it alone.
     */
    private PDCountTime countDownTimer = new PDCountTime(60100, 1000);

    /**
     * Set on a commit click and cleared from startSubmitCooldown's Timer thread, not the UI
     * thread.
     */
    private boolean submitting = false;

    /**
     * Filled from the edit fields by sendCode and submit; onPasswordReset later reads account and
     * password from here rather than from the views.
     */
    private String account;
    private String password;
    private String code;

    /**
     * The bundle must be non-null, because initData reads login_name from it and writes
     * content_type into it.
     */
    public static RetrievePasswordDialog newInstance(Bundle bundle) {
        RetrievePasswordDialog fragment = new RetrievePasswordDialog();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    private void close() {
        this.dismiss();
    }

    /**
     * A code request is sent only when the text passes the mobile-number or the email check; any
     * other text gets an account-error toast and no request.
     */
    private void sendCode() {
        account = accountEdit.getText().toString();
        if (PDStringUtils.isMobileNO(account) || PDStringUtils.isEmail(account)) {
            AccountCodeHttp.sendAccountCode(activity, account, new PDHttpBase.OnRequestListener() {
                @Override
                public void onStart() {
                    // The countdown on the get-code button starts when the request starts, not
                    // when it succeeds.
                    if (countDownTimer != null) countDownTimer.start();
                }

                @Override
                public void onFailed(int resultCode, String message, Object object) {
                    PDLog.e("RetrieveGetCode failed " + resultCode + " " + message);
                    // On failure the timer's onFinish hook is called directly instead of waiting
                    // for the countdown to run out.
                    if (countDownTimer != null) countDownTimer.onFinish();
                }

                @Override
                public void onSuccess(int resultCode, Object object) {
                    onCodeSent(resultCode, (HttpMoudleBase) object);
                }

                // Success only logs, and the countdown that began in onStart keeps running.
                private void onCodeSent(int resultCode, HttpMoudleBase httpMoudleBase) {
                    PDLog.i("RetrieveGetCode onSuccess");
                }
            });
        } else {
            PDLog.e("帐号格式错误");
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
        }
    }

    /**
     * Checks run in the order account, code, password, and only the first failure is shown; for
     * example, a bad account with an empty code shows only the account error.
     */
    private void submit() {
        account = accountEdit.getText().toString();
        code = codeEdit.getText().toString();
        password = pwdEdit.getText().toString();
        if (!PDStringUtils.isMobileNO(account) && !PDStringUtils.isEmail(account)) {
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
        } else if (!PDStringUtils.isPhoenCode(code)) {
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
        } else if (!PDStringUtils.isPassword(password)) {
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
        } else {
            // The progress HUD shown here is hidden again in onFailed, in onPasswordReset, and in
            // onClick's catch if this call throws.
            PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));
            AccountCodeHttp.resetPassword(activity, account, code, password, new PDHttpBase.OnRequestListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailed(int resultCode, String message, Object object) {
                    // Failure only logs and hides the HUD; no message is shown and the fields keep
                    // their text.
                    PDLog.e("Retrieve failed " + resultCode + " " + message);
                    PDProgressHelper.getInstance().hideHud();
                }

                @Override
                public void onSuccess(int resultCode, Object object) {
                    onPasswordReset(resultCode, (HttpMoudleBase) object);

                }

                private void onPasswordReset(int resultCode, HttpMoudleBase httpMoudleBase) {
                    PDLog.i("Retrieve onSuccess");
                    PDProgressHelper.getInstance().hideHud();
                    // The host activity must be a PDSDKMainActivity, or the cast below throws
                    // ClassCastException.
                    bundle.putInt("content_type", 1008);
                    bundle.putString("login_name", account);
                    bundle.putString("login_password", password);
                    ((PDSDKMainActivity) activity).showFragment("PDSDKAutoLoginFragment", bundle);
                }
            });
        }
    }

    /**
     * Runs after the click has already flipped the checkbox: checked shows the password as plain
     * text and unchecked masks it.
     */
    private void togglePasswordVisible() {
        if (showPwdCheck.isChecked()) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    /**
     * This fragment is the one listener for all four views, and onClick tells them apart by view
     * id.
     */
    @Override
    protected void setListeners() {
        backView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        showPwdCheck.setOnClickListener(this);
    }

    @Override
    protected void bindViews(View view) {
        // Ids are resolved by resource name at runtime through ResourcesUtil rather than through
        // generated constants.
        backView = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_back"));
        this.accountEdit = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"));
        this.codeEdit = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"));
        this.pwdEdit = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"));
        this.getCodeButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_getcode"));
        this.commitButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_commit"));
        this.showPwdCheck = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd"));
    }

    @Override
    protected void initData() {
        // Must run after bindViews, because the timer is handed getCodeButton here and accountEdit
        // may be filled.
        bundle = getArguments();
        countDownTimer.setPdView(getCodeButton);
        countDownTimer.setEndText(activity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        bundle.putInt("content_type", 1008);
        String passwordAccount = bundle.getString("login_name");
        // The stored login name is filled in only when it is an email; a phone number or a missing
        // name leaves the field empty.
        if (PDStringUtils.isEmail(passwordAccount)) {
            accountEdit.setText(passwordAccount);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name on every click and compares it with the clicked
        // view's id.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_back")) {
            close();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_getcode")) {
            sendCode();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd")) {
            togglePasswordVisible();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_commit")) {
            // The cooldown starts before submit runs, so the flag clears when the timer fires even
            // if validation fails or submit throws; until then, further taps show the
            // network-connecting message.
            if (!submitting) {
                submitting = true;
                startSubmitCooldown();
                try {
                    submit();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDProgressHelper.getInstance().hideHud();
                    PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            } else if (submitting) {
                PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_toast_network_connecting")));
            }
        }
    }

    /**
     * Each call creates its own Timer thread, and that thread resets the flag and then ends.
     */
    public void startSubmitCooldown() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                submitting = false;
                timer.cancel();
            }
        };
        // The delay in milliseconds comes from MyTimer.getTimer(); commit taps during that delay
        // are refused.
        timer.schedule(task, MyTimer.getTimer());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayout is given the activity from onAttach, which is set before this method runs.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_retrieve_pwd", activity), container, false);
        // The order matters: bindViews fills the view fields that initData and setListeners then
        // use.
        bindViews(view);
        initData();
        setListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the view references held since bindViews.
        backView = null;
        accountEdit = null;
        codeEdit = null;
        pwdEdit = null;
        getCodeButton = null;
        commitButton = null;
        showPwdCheck = null;
        countDownTimer.cancel();
        countDownTimer = null;
        account = null;
        code = null;
        password = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        //设置对话框的大小
        int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        this.getDialog().getWindow().setLayout(width, height);
    }
}
