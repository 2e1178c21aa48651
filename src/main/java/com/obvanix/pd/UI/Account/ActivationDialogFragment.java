/*
 * Shows a dialog where the user types or pastes a nine-character letters-and-digits code, which
 * CardActivation sends together with the account id taken from the arguments; on success the same
 * arguments Bundle is handed to PDSDKAutoLoginFragment. onCreateView binds the views, reads the
 * arguments and then sets the listeners, in that order, so initData and setListeners find their
 * views and the dialog ready. The submitting flag allows one request at a time: onClick clears it
 * before submitActivation, and a rejected code, onFailed and onSuccess each set it back. The back
 * image and the Back key both lead to a login screen instead.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.CardActivation;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.List;
import java.util.regex.Pattern;

public class ActivationDialogFragment extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private Button activationButton;
    private Button getKeyButton;
    private EditText inputText;
    private ImageView backButton;
    /**
     * Read from content_type in initData. navigateToAutoLogin maps it to login_type, and accountId
     * is loaded only for 1001, 1002, 1010 and 1011.
     */
    private int contentType;
    private Bundle arguments;
    private String accountId;
    private Activity activity;
    private Button pasteButton;
    /**
     * Text of the last clipboard item pasted. It persists between pastes, so a clip with no items
     * puts the previous text back into the field (initially empty).
     */
    private String clipboardText = "";
    /**
     * Fetched on the first paste and reused afterwards.
     */
    private ClipboardManager clipboardManager = null;
    /**
     * True means a tap on the activation button may start a request; it is false while one is
     * pending.
     */
    private boolean submitting = true;
    private int loginType;
    private String activationCode;

    /**
     * The Bundle must hold content_type, plus accountid for the content types that initData reads
     * it for. The style is set here so that it applies before the dialog is created.
     */
    public static ActivationDialogFragment newInstance(Bundle args) {
        ActivationDialogFragment f = new ActivationDialogFragment();
        f.setArguments(args);

        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return f;
    }

    /**
     * matches() needs the whole string to fit, so only exactly nine ASCII letters or digits pass.
     * "AB12cd345" passes, while an eight-character code, a ten-character code or one containing a
     * hyphen fails. A null argument would throw, which submitActivation avoids by checking for
     * empty text first.
     */
    public static boolean isValidActivationCode(String activationCode) {
        String pattern = "^[a-zA-Z0-9]{9}";
        return Pattern.compile(pattern).matcher(activationCode).matches();
    }

    /**
     * Rewrites the arguments so the auto-login dialog takes its 1013 branch. Content types 1001
     * and 1010 give login_type 0 (name and password), and 1002 and 1011 give login_type 1 (token).
     * Any other content type keeps loginType at its previous value, initially 0.
     */
    private void navigateToAutoLogin() {
        switch (contentType) {
            case 1001:
                loginType = 0;
                break;
            case 1002:
                loginType = 1;
                break;
            case 1010:
                loginType = 0;
                break;
            case 1011:
                loginType = 1;
                break;
        }

        arguments.putInt("login_type", loginType);
        arguments.putInt("content_type", 1013);
        ((PDSDKMainActivity) activity).showFragment("PDSDKAutoLoginFragment", arguments);
    }

    private void submitActivation() {
        // The text is read when the button is tapped, so a pasted value and a typed one are
        // treated alike.
        activationCode = inputText.getText().toString();

        if (TextUtils.isEmpty(activationCode) || !isValidActivationCode(activationCode)) {
            PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil.getString("pd_sdk_activation_activation_code_error")));
            PDLog.e("激活码格式错误");
            // Re-enabling here lets the user correct the code and tap again; without it the button
            // would ignore every tap after one bad entry.
            submitting = true;
            return;
        }

        CardActivation.activateCard(activity, this.accountId, activationCode, new PDHttpBase.OnRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                // A failed request also re-enables the button so that the user can retry.
                submitting = true;
            }

            @Override
            public void onSuccess(int code, Object data) {
                HttpMoudleBase moudle = (HttpMoudleBase) data;
                submitting = true;
                // The next screen is requested first, while arguments and activity are still held,
                // and only then is this dialog closed. dismissAllowingStateLoss avoids an
                // exception if the callback arrives after state has been saved.
                navigateToAutoLogin();
                ActivationDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Back leads to the plain login form when no stored accounts are listed, otherwise to the
     * spinner that lists them. Both use content_type 1013. This dialog then closes.
     */
    private void navigateToLogin() {
        List<AccountEntry> list = AccountManager.getInstance().getStore().loadAccounts(5);

        if (list.isEmpty()) {
            arguments.putInt("content_type", 1013);
            ((PDSDKMainActivity) this.activity).showFragment("PDSDKLoginFragment", this.arguments);
        } else {
            arguments.putInt("content_type", 1013);
            ((PDSDKMainActivity) this.activity).showFragment("PDSDKLoginFragmentSpinner", this.arguments);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Each item of the primary clip is coerced to text and overwrites clipboardText, so with
     * several items only the last one reaches the input field.
     */
    private void pasteFromClipboard() {
        if (this.clipboardManager == null) {
            this.clipboardManager = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        if (this.clipboardManager != null) {
            if (!clipboardManager.hasPrimaryClip()) {
                // An empty clipboard only shows a toast and leaves the field unchanged.
                Toast.makeText(this.activity, ResourcesUtil.getString("pd_sdk_Dialog_activation_paste_isempty"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                ClipData clipData = clipboardManager.getPrimaryClip();
                int count = clipData.getItemCount();

                for (int i = 0; i < count; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    CharSequence str = item.coerceToText(this.activity);
                    PDLog.i(" item :" + i + ":" + str);
                    clipboardText = str.toString();
                }

                inputText.setText(clipboardText);
            }
        }
    }

    /**
     * All four buttons share onClick, which dispatches on the view id.
     */
    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        activationButton.setOnClickListener(this);
        getKeyButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);


        // Back is routed to the login screens once, on its key-up, and consumed by returning true,
        // so the dialog is not simply cancelled.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) navigateToLogin();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void bindViews(View v) {
        // Ids are looked up by name through ResourcesUtil at run time, so the layout must define
        // each of these names.
        this.pasteButton = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_btn_paste"));
        this.inputText = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
        this.activationButton = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation"));
        this.getKeyButton = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_btn_get_key"));
        this.backButton = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_act_back"));
        this.inputText = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_act_input"));
    }

    @Override
    protected void initData() {
        // getArguments must not return null here. A missing content_type reads as 0 and leaves
        // accountId null.
        this.arguments = getArguments();
        this.contentType = this.arguments.getInt("content_type");

        switch (this.contentType) {
            case 1001:
                this.accountId = this.arguments.getString("accountid");
                break;
            case 1002:
                this.accountId = this.arguments.getString("accountid");
                break;
            case 1010:
                this.accountId = this.arguments.getString("accountid");
                break;
            case 1011:
                this.accountId = this.arguments.getString("accountid");
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for inflation in onCreateView, for messages and clipboard access, and for the casts
        // to PDSDKMainActivity, so the host must be that activity.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();

        if (clickId == ResourcesUtil.getId("pd_sdk_act_back")) {
            navigateToLogin();
        } else if (clickId == ResourcesUtil.getId("pd_sdk_btn_paste")) {
            pasteFromClipboard();
        } else if (clickId == ResourcesUtil.getId("pd_sdk_btn_activation")) {
            // Taps while a request is pending are ignored.
            if (this.submitting) {
                this.submitting = false;
                submitActivation();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed but attachToRoot is false, leaving the attaching to the dialog
        // framework.
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_activation", activity), container, false);
        bindViews(v);
        initData();
        setListeners();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is applied in onResume, once the dialog window exists, from two
        // dimension resources.
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }
}
