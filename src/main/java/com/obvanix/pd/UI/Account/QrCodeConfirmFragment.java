/*
 * Shows a confirmation dialog for a QR code login, displaying the stored nickname with confirm and
 * cancel buttons. Confirm starts QrCodeLogin.pollLoginResult, and cancel reports
 * RESULT_CODE_CANCEL through PDReflectResult.callBackQrCodeLogin; both then dismiss the dialog and
 * finish the host activity. Back is swallowed, so these two buttons are the only way out.
 * onCreateView runs bindViews, initData and setListeners in that order.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.qrlogin.QrCodeLogin;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;

public class QrCodeConfirmFragment extends BaseDialogFragment implements View.OnClickListener,TextView.OnEditorActionListener {
    private Activity activity;

    private TextView nicknameView;
    private String nickname;

    private Button cancelButton;
    private Button confirmButton;

    private Bundle arguments;

    private boolean dismissed = false;

    /**
     * Same factory pattern as the login dialog: it attaches the arguments and applies the
     * pd_sdk_main_dialog style.
     */
    public static QrCodeConfirmFragment newInstance(Bundle args){
        QrCodeConfirmFragment fragment = new QrCodeConfirmFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    protected void setListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back key event is consumed, so the dialog cannot be dismissed without
                // choosing confirm or cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        nicknameView = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_username_tv"));
        // The nickname is read from stored user info when the views are bound, not from the
        // arguments.
        nickname = SPUtils.getUserInfoSP("nickname");
        nicknameView.setText(nickname);

        confirmButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_ok"));
        cancelButton = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_canel"));
    }

    @Override
    protected void initData() {
        arguments = getArguments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity, which works because both fields are bound before the
        // listeners are set.
        if (v == confirmButton){
            QrCodeLogin.pollLoginResult();
            // dismissAllowingStateLoss closes the dialog even if the state has already been saved;
            // the activity is finished afterwards.
            dismissAllowingStateLoss();
            activity.finish();
        }

        if (v == cancelButton){
            PDLog.d("user cancel qrcode confirm");
            // Cancel reports with an empty Bundle; the confirm branch sends no callback from this
            // class.
            PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_CANCEL, new Bundle());
            dismissAllowingStateLoss();
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_qrcode_login_confirm", activity),
                container, false);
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
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        // The dialog size comes from the shared dimension resources and is applied on each resume.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }
}
