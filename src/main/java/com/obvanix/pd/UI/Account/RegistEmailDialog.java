/*
 * Shows an email registration dialog with a password field, a show-password box and an agreement
 * box that starts checked. A register click passes the agreement check and a requesting flag that
 * startCooldown clears later. Then submitRegist validates the input and calls
 * RegisterApi.sendEmailCode behind a progress HUD. On success the email and password are put into
 * the dialog's arguments Bundle, and the host PDSDKMainActivity is asked to show its auto-login
 * fragment. Back just dismisses the dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.obvanix.pd.account.RegisterApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

public class RegistEmailDialog extends BaseDialogFragment implements View.OnClickListener {

    private Activity activity;

    private ImageView backView;
    private Button registButton;
    private CheckBox showPasswordCheckBox;
    private CheckBox agreementCheckBox;
    private EditText emailEditText;
    private EditText passwordEditText;

    /**
     * The arguments Bundle from newInstance, taken in initData. submitRegist's success callback
     * writes into it, so newInstance must be given a non-null Bundle.
     */
    private Bundle bundle;

    private String email;
    private String password;
    private Button agreementButton;

    /**
     * Set on a register click and cleared by startCooldown's timer, so further clicks inside that
     * window are dropped whether or not the last request has finished.
     */
    private boolean requesting = false;

    public static RegistEmailDialog newInstance(Bundle argurment) {
        RegistEmailDialog fragment = new RegistEmailDialog();
        fragment.setArguments(argurment);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    private void onBack() {
        this.dismiss();
    }

    private void submitRegist() {

        // Read as typed, with no trimming, into fields that the success callback reads again when
        // the reply arrives.
        email = emailEditText.getText().toString();
        password = passwordEditText.getText().toString();

        // Validation stops at the first failure, before the HUD is shown, so nothing needs hiding
        // on these paths. The requesting flag set in onClick stays set until the cooldown ends, so
        // a corrected retry within that time is ignored.
        if (!PDStringUtils.isTwAccount(email)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(activity,ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }

        if (!PDStringUtils.isPassword(password)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(activity,ResourcesUtil.getString("pd_sdk_error_Password"));
            return;

        }
        // In this class the HUD is hidden only in the success helper and in onFailed.
        PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

        RegisterApi.sendEmailCode(activity, email, password, new PDHttpBase.OnRequestListener() {

            @Override
            public void onStart() {

            }

            // Not an override but a helper of the listener, which onSuccess calls after casting
            // the result; that cast throws if the result is not an HttpMoudleBase.
            public void handleSuccess(int code, HttpMoudleBase httpMoudleBase) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                PDProgressHelper.getInstance().hideHud();

                // These keys are written into the arguments Bundle itself before it is handed on;
                // the cast that follows needs the host to be a PDSDKMainActivity, and this dialog
                // is not dismissed here.
                bundle.putInt("content_type", 1006);
                bundle.putString("login_name", email);
                bundle.putString("login_password", password);
                ((PDSDKMainActivity)activity).showFragment("PDSDKAutoLoginFragment",bundle);
            }

            @Override
            public void onFailed(int code, String error, Object o) {
                // Failure hides the HUD and logs, but shows the user no message; requesting clears
                // only when the cooldown fires.
                PDProgressHelper.getInstance().hideHud();
                PDLog.e("RegistByEmailAndSendEmail failed " + code + " " + error);

            }

            @Override
            public void onSuccess(int code, Object result) {
                handleSuccess(code, (HttpMoudleBase) result);
            }
        });
    }

    private void togglePasswordVisible() {

        // The box's state is read after the click has already toggled it: checked shows the
        // password as plain text, and unchecked masks it again.
        if (showPasswordCheckBox.isChecked()) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void onAgreementChanged() {

    }

    /**
     * Also shows a prompt when unchecked, so callers only need to return on false.
     */
    private boolean isAgreementChecked() {
        if (agreementCheckBox.isChecked()) {
            return true;
        } else {
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement")));
            return false;
        }
    }

    private void openAgreement() {
        // Opens the agreement URL constant in whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(PDHttpContants.PD_AGREEMENT_URL));
        startActivity(intent);
    }

    @Override
    protected void setListeners() {
        backView.setOnClickListener(this);
        registButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews(View rootView) {
        backView = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        registButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        showPasswordCheckBox = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreementCheckBox = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
        agreementButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));

        emailEditText = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        passwordEditText = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // Runs after bindViews, which supplies the box. Starting checked lets the first register
        // click pass isAgreementChecked unless the user unchecks it.
        agreementCheckBox.setChecked(true);
    }

    /**
     * Clears requesting after MyTimer.getTimer() milliseconds. The TimerTask runs on the Timer's
     * own background thread, and every call creates a new Timer, which ends once its task has run.
     */
    public void startCooldown() {

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                requesting = false;
                timer.cancel();
            }
        };
        timer.schedule(task, MyTimer.getTimer());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Branches are else-ifs, so each click runs at most one of them.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            onBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {

            boolean isCheckAgreement = isAgreementChecked();
            if (!isCheckAgreement) {
                return;
            }

            // The flag and cooldown are set before submitRegist validates anything, so invalid
            // input also starts a cooldown.
            if (requesting) {
                return;
            }
            requesting = true;
            startCooldown();

            // The catch covers only exceptions thrown while submitRegist runs; callback errors
            // arrive later and are not caught here.
            try {
                submitRegist();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
                PDPopMsg.showMsg(activity,activity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));

            }

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            togglePasswordVisible();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")) {

            onAgreementChanged();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")) {

            openAgreement();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first, because initData and setListeners both use the views it finds.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", activity), container, false);
        bindViews(rootView);
        initData();
        setListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears views and credentials, so a reply that arrives afterwards puts null login_name
        // and login_password into the Bundle.
        super.onDestroy();
        backView = null;
        registButton = null;
        showPasswordCheckBox = null;
        agreementCheckBox = null;
        emailEditText = null;
        passwordEditText = null;
        email = null;
        password = null;
        agreementButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog window from dimension resources on every resume, once the dialog
        // exists.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
