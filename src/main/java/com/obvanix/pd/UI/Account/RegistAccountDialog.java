/*
 * Shows an account-and-password registration dialog. onCreateView wires it up through bindViews,
 * initData and setListeners, and clicks go through onClick. The register button runs checkInput,
 * which fills the account and password fields and shows the first problem it finds. Only when that
 * passes does onRegist send them to AccountApi.registerAccount. A successful reply is turned into
 * a login Bundle, which is reported through PDReflectResult and stored in AccountManager, and then
 * the whole host activity is finished.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class RegistAccountDialog extends BaseDialogFragment implements View.OnClickListener{

    /**
     * Host activity, set in onAttach before onCreateView runs; used for messages, string lookups
     * and finish().
     */
    private Activity activity;

    private ImageButton backButton;
    private ImageButton closeButton;

    private EditText accountEditText;
    private EditText passwordEditText;
    private Button registButton;

    /**
     * Filled by checkInput and read again in onRegist's success callback, which uses account as
     * both account_id and nickname and passes it to AccountManager.addAccount.
     */
    private String account;
    private String password;

    private Bundle bundle;

    /**
     * The Bundle becomes the fragment's arguments, which initData reads back; the dialog style is
     * looked up by name through ResourcesUtil.
     */
    public static RegistAccountDialog newInstance(Bundle argurment){
        RegistAccountDialog fragment = new RegistAccountDialog();
        fragment.setArguments(argurment);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Checks run in a fixed order and show only the first failing message: account length, then
     * password length, then a space in the password, then network. The account is lower-cased and
     * trimmed but the password is taken as typed. For example, "  Player01 " becomes "player01" (6
     * characters, accepted), while "abc 1234" passes the length test at 8 and is then rejected for
     * its space.
     */
    private boolean checkInput() {
        account = accountEditText.getText().toString().toLowerCase().trim();
        password = passwordEditText.getText().toString();
        boolean isLegal = false;
        if (!TextUtils.isEmpty(account) && account.length() >= 6) {
            if (TextUtils.isEmpty(password) || password.length() < 8) {
                PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_login_Password")));
            } else if (password.contains(" ")) {
                PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_login_space")));
            } else if (!NetWorkUtils.isNetworkConnected(activity)) {
                PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_common_net")));
            } else {
                isLegal = true;
            }
        } else {
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_error_login_account")));
        }
        return isLegal;
    }

    /** Registers through the server; success ends as LoginDialog's login does. */
    private void onRegist(){
        // The success callback reads the account field when the reply arrives, not when the
        // request is sent.
        AccountApi.registerAccount(null, activity, account, password, "", "0", "", new PDHttpBase.OnRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int resultCode, Object result) {
                try {
                    // The reply's data must be a JSON object with token and userid. A missing key
                    // or a result that is not an HttpMoudleBase throws into the catch, which only
                    // logs, so nothing is reported and the activity stays open.
                    JSONObject jsonObject = new JSONObject(((HttpMoudleBase) result).getData().toString());
                    Bundle login = new Bundle();
                    login.putString("token", jsonObject.getString("token"));
                    login.putString("userid", jsonObject.getString("userid"));
                    login.putString("account_id", account);
                    login.putString("nickname", account);
                    // The login is reported before the account is stored, so an exception from
                    // addAccount or finish comes after the caller has already been told of
                    // success.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);
                    AccountManager.getInstance().addAccount(account, login.getString("token"),
                            login.getString("userid"), "ACCOUNT", "cu_acc_type");
                    activity.finish();
                } catch (Exception e) {
                    PDLog.e(e);
                }
            }

            @Override
            public void onFailed(int resultCode, String reason, Object extra) {
                // Failure is only logged; no message is shown and the dialog stays open.
                PDLog.e("regist failed " + resultCode + " " + reason);
            }
        });
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews(View rootView) {
        backButton = (ImageButton)rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_back_ImageButton"));
        closeButton = (ImageButton)rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_close_ImageButton"));
        accountEditText = (EditText)rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_acc_EditText"));
        passwordEditText = (EditText)rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_pwd_EditText"));
        registButton = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_regist_Button"));
    }

    @Override
    protected void initData() {
        bundle = getArguments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Back closes just this dialog; close finishes the host activity and everything on it.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_back_ImageButton")) {
            this.dismiss();
            return;
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_close_ImageButton")) {
            activity.finish();
            return;
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_regist_Button")) {
            if(checkInput()){
                onRegist();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setListeners needs the views that bindViews finds, so this order must stay.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_regist", activity), container, false);
        bindViews(rootView);
        initData();
        setListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the view references and the entered credentials; bundle and activity are kept.
        super.onDestroy();
        backButton = null;
        closeButton= null;
        accountEditText = null;
        passwordEditText= null;
        registButton= null;
        account = null;
        password= null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and sizes the dialog window from two dimension resources once the
        // dialog exists.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
