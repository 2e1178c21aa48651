/*
 * Shows a phone registration dialog. The user requests a verification code and then registers with
 * phone, code and password, or switches to email registration or login. Code requests go through
 * requestCode to RegisterApi.sendPhoneCode and drive the countTime countdown on the get-code
 * button. Register clicks are gated by the agreement box and a requesting flag that startCooldown
 * clears, then validated and sent by submitRegist through RegisterApi.registerByPhone. Every
 * navigation puts the same content_type into the arguments Bundle and hands it to the host
 * PDSDKMainActivity by fragment name; a successful registration also adds phone and password and
 * dismisses this dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.obvanix.pd.account.RegisterApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

public class RegistPhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    private Activity activity;

    private ImageView backView;

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;

    private Button getCodeButton;
    private Button agreementButton;
    private Button registButton;
    private Button emailRegistButton;
    private Button loginButton;

    private CheckBox showPasswordCheckBox;
    private CheckBox agreementCheckBox;

    /**
     * Built with the instance but only given its button and end text in initData; onDestroy
     * cancels it and sets it to null, which the code-request callbacks check for.
     */
    private PDCountTime countTime = new PDCountTime(60100L, 1000L);

    /**
     * The arguments Bundle, written to by every navigation and by the success callback, so
     * newInstance needs a non-null Bundle.
     */
    private Bundle bundle;

    private String phone;
    private String code;
    private String password;

    /**
     * Gates only the register button; code requests are not limited by it.
     */
    private boolean requesting = false;

    public static RegistPhoneDialog newInstance(Bundle argurment) {
        RegistPhoneDialog fragment = new RegistPhoneDialog();
        fragment.setArguments(argurment);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    private void onAgreementChanged() {
    }

    private void onBack() {
        this.dismiss();
    }

    /**
     * Leaves this dialog open; the only step after writing content_type is the host's showFragment
     * call. openLogin works the same way.
     */
    private void openEmailRegist() {

        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) activity).showFragment("PDSDKRegisterByEmailFragment", bundle);
    }

    private void openLogin() {

        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) activity).showFragment("PDSDKLoginFragment", bundle);
    }

    private void togglePasswordVisible() {

        if (showPasswordCheckBox.isChecked()) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Validates phone, then code, then password, showing only the first failure and returning
     * before the HUD appears. For example, a valid phone with a code that fails isPhoenCode stops
     * there, and the password is never checked.
     */
    private void submitRegist() {

        // Read as typed, with no trimming, into fields that the callbacks read again later.
        phone = phoneEditText.getText().toString();
        code = codeEditText.getText().toString();
        password = passwordEditText.getText().toString();

        if (!PDStringUtils.isMobileNO(phone)) {
            PDLog.e("手机格式错误");
            PDPopMsg.showMsg(activity,activity.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
            return;
        }

        if (!PDStringUtils.isPhoenCode(code)) {
            PDLog.e("手机验证码格式错误");
            PDPopMsg.showMsg(activity,activity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
            return;
        }

        if (!PDStringUtils.isPassword(password)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(activity,activity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }

        // From here on, the HUD is hidden only in handleSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(activity, (String) activity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        RegisterApi.registerByPhone(activity, phone, code, password, new PDHttpBase.OnRequestListener() {

            @Override
            public void onStart() {

            }

            // The int parameter code shadows the field code, so inside these callbacks code is the
            // result code, not the verification code.
            public void handleSuccess(int code, HttpMoudleBase httpMoudleBase) {

                PDLog.i("RegistByPhone onSuccess");
                PDProgressHelper.getInstance().hideHud();

                // phone and password come from the fields when the reply arrives; onDestroy sets
                // them to null.
                bundle.putInt("content_type", 1006);
                bundle.putString("login_name", phone);
                bundle.putString("login_password", password);

                ((PDSDKMainActivity) activity).showFragment("PDSDKAutoLoginFragment", bundle);
                // Dismisses only after asking the host to show auto-login; RegistEmailDialog's
                // success path does not dismiss itself.
                dismiss();
            }

            @Override
            public void onFailed(int code, String error, Object o) {

                // Failure only logs and hides the HUD; requesting stays set until the cooldown
                // fires.
                PDLog.e("RegistByPhone failed " + code + " " + error);
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onSuccess(int code, Object result) {
                handleSuccess(code, (HttpMoudleBase) result);
            }
        });
    }

    /**
     * Checks only the phone format; the agreement check in onClick is the only other gate, since
     * requesting is not used here.
     */
    private void requestCode() {
        phone = phoneEditText.getText().toString();
        if (!PDStringUtils.isMobileNO(phone)) {
            PDLog.e("手机号格式错误");
            PDPopMsg.showMsg(activity,activity.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
            return;
        }
        RegisterApi.sendPhoneCode(activity, phone, new PDHttpBase.OnRequestListener() {

            @Override
            public void onStart() {
                // The countdown starts when the request starts rather than on success, unless the
                // dialog is gone by then.
                if (countTime != null) countTime.start();
            }

            public void handleSuccess(int code, HttpMoudleBase httpMoudleBase) {
                // Success is only logged; the countdown started in onStart is left running.
                PDLog.i("GetRegistByPhoneCode onSuccess");
            }

            @Override
            public void onFailed(int code, String error, Object o) {
                PDLog.e("GetRegistByPhoneCode failed " + code + " " + error);
                // Failure calls countTime.onFinish() directly, behind the same null check as
                // onStart, because the dialog may already be destroyed.
                if (countTime != null) countTime.onFinish();
            }

            @Override
            public void onSuccess(int code, Object result) {
                handleSuccess(code, (HttpMoudleBase) result);
            }
        });
    }

    private boolean isAgreementChecked() {
        if (agreementCheckBox.isChecked()) {
            return true;
        } else {
            PDPopMsg.showMsg(activity,activity.getString(ResourcesUtil.getString("pd_sdk_toast_please_confirm_agreement")));
            return false;
        }
    }

    private void openAgreement() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(PDHttpContants.PD_AGREEMENT_URL));
        startActivity(intent);
    }

    @Override
    protected void setListeners() {

        backView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        emailRegistButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews(View rootView) {
        backView = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_back"));

        phoneEditText = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_phone"));
        codeEditText = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code"));
        passwordEditText = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_pwd"));

        getCodeButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode"));
        agreementButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_agreementUrl"));
        registButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist"));
        emailRegistButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_emailregist"));
        loginButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_existed_account"));
        showPasswordCheckBox = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreementCheckBox = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_ConfirmAgreement"));

    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // Needs getCodeButton from bindViews and activity from onAttach for the end text, so it
        // must run after both.
        countTime.setPdView(getCodeButton);
        countTime.setEndText(activity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        agreementCheckBox.setChecked(true);
    }

    /**
     * Clears requesting after MyTimer.getTimer() milliseconds on a background Timer thread. Each
     * call makes a new Timer, which ends once its task has run.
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

        // These are separate ifs rather than else-ifs, so after back dismisses the dialog the
        // remaining ids are still compared.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_regist_back")) {
            onBack();
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode")) {
            boolean isCheckAgreement = isAgreementChecked();
            if (isCheckAgreement) {
                requestCode();
            } else {

                return;
            }
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            // Showing the password also requires the agreement box; when it is unchecked, the
            // prompt appears and the field keeps its current transformation.
            boolean isCheckAgreement = isAgreementChecked();
            if (isCheckAgreement) {
                togglePasswordVisible();
            } else {

                return;
            }
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_ConfirmAgreement")) {

            onAgreementChanged();

        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_agreementUrl")) {

            openAgreement();

        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_regist")) {

            boolean isCheckAgreement = isAgreementChecked();
            if (!isCheckAgreement) {
                return;
            }

            if (requesting) {
                return;
            }

            // Set, together with the cooldown, before submitRegist validates anything, so invalid
            // input also blocks the button until the timer clears it.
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

        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_login_existed_account")) {

            openLogin();

        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_emailregist")) {

            openEmailRegist();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first, because initData and setListeners both use the views it finds.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_phone", activity), container, false);

        bindViews(rootView);
        initData();
        setListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backView = null;
        phoneEditText = null;
        codeEditText = null;
        passwordEditText = null;
        getCodeButton = null;
        agreementButton = null;
        registButton = null;
        emailRegistButton = null;
        loginButton = null;
        showPasswordCheckBox = null;
        agreementCheckBox = null;
        // Cancelled before the reference is cleared; code-request callbacks arriving afterwards
        // see null and skip it.
        countTime.cancel();
        countTime = null;
        phone = null;
        code = null;
        password = null;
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
