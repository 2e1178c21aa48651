/*
 * A dialog fragment for changing the password of the account passed in its arguments, sent with
 * the token and user id from those arguments. onAttach must run first because every later step
 * reads the stored activity. onCreateView then inflates the layout and calls bindViews, initData
 * and setListeners in that order, so the views exist before initData writes the tips text. A tap
 * on the change button checks that the new and confirm entries match and then calls
 * UserCenterHttp.changePassword. On success it shows a message and asks the hosting
 * PDSDKMainActivity to show the user center fragment with the same arguments.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.UserCenterHttp;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

public class ChangePasswordDialog extends BaseDialogFragment implements
		View.OnClickListener {
	private Activity activity;
	private EditText nowPasswordEditText, newPasswordEditText,
			confirmPasswordEditText;
	private TextView tipsTextView;
	private ImageButton backButton;
	private Button changePasswordButton, retrievePasswordButton;
	private Bundle arguments;
	private String nowPassword, newPassword, confirmPassword, token, accountId,
			userId;

	/**
	 * The bundle becomes the fragment arguments that initData reads later. The dialog style is
	 * looked up by resource name.
	 */
	public static ChangePasswordDialog newInstance(Bundle bundle) {
		ChangePasswordDialog dialog = new ChangePasswordDialog();
		dialog.setArguments(bundle);
		dialog.setStyle(STYLE_NORMAL,
				ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return dialog;
	}

	private void onBackClick() {
		dismiss();
	}

	private void finishActivity() {
		activity.finish();
	}

	/**
	 * The only local check is that the new and confirm entries are equal; "abc123" against
	 * "abc124" shows an error and sends nothing. Once the progress HUD is shown, both the success
	 * and the failure callbacks hide it.
	 */
	private void submitChangePassword() {
		nowPassword = nowPasswordEditText.getText().toString();
		newPassword = newPasswordEditText.getText().toString();
		confirmPassword = confirmPasswordEditText.getText().toString();
		if (!newPassword.equals(confirmPassword)) {
			PDPopMsg.showMsg(activity, activity.getString(ResourcesUtil
					.getString("pd_sdk_error_password_confirm")));
			return;
		}
		PDProgressHelper.getInstance().showHud(
				activity,
				(String) activity.getText(ResourcesUtil
						.getString("pd_sdk_msg_changepasswording")));
		UserCenterHttp.changePassword(activity, nowPassword, newPassword,
				token, userId, new PDHttpBase.OnRequestListener() {

					// This is not a listener override; onSuccess calls it after casting the result
					// to HttpMoudleBase.
					public void handleSuccess(int resultCode,
							HttpMoudleBase result) {
						PDLog.i("change pass success");
						PDProgressHelper.getInstance().hideHud();
						PDPopMsg.showMsg(
								activity,
								activity.getString(ResourcesUtil
										.getString("pd_sdk_Dialog_ChangePassword_Password_success")));
						((PDSDKMainActivity) activity).showFragment(
								"PDSDKUserCenterFragment", arguments);
					}

					// A failure is only logged and the HUD hidden. The dialog and its fields stay
					// as they were, so the user can submit again.
					@Override
					public void onFailed(int resultCode, String reason,
							Object extra) {
						PDLog.e(("change pass failed  " + resultCode + " " + reason));
						PDProgressHelper.getInstance().hideHud();
					}

					@Override
					public void onSuccess(int resultCode, Object result) {
						handleSuccess(resultCode, ((HttpMoudleBase) result));
					}

					@Override
					public void onStart() {
					}
				});
	}

	private void openRetrievePassword() {
		((PDSDKMainActivity) activity).showFragment(
				"PDSDKRetrievePasswordFragment", arguments);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		retrievePasswordButton.setOnClickListener(this);
		// The retrieve button gets a listener but is hidden, so openRetrievePassword runs only if
		// the button is made visible again.
		retrievePasswordButton.setVisibility(View.GONE);
		// Returning true for the back key consumes it, so the hardware back key does not close the
		// dialog. Other keys return false and keep their default handling.
		this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

	}

	@Override
	protected void bindViews(View view) {
		backButton = (ImageButton) view.findViewById(ResourcesUtil
				.getId("pd_sdk_back_Button"));
		tipsTextView = (TextView) view.findViewById(ResourcesUtil
				.getId("pd_sdk_tips_TextView"));
		changePasswordButton = (Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_changepassword_Button"));
		retrievePasswordButton = (Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_Retrieve_Password_Button"));
		nowPasswordEditText = (EditText) view.findViewById(ResourcesUtil
				.getId("pd_sdk_now_password_EditText"));
		newPasswordEditText = (EditText) view.findViewById(ResourcesUtil
				.getId("pd_sdk_new_password_EditText"));
		confirmPasswordEditText = (EditText) view.findViewById(ResourcesUtil
				.getId("pd_sdk_confirm_password_EditText"));
	}

	/**
	 * Token, account id and user id are filled only when content_type is 1003; for any other value
	 * they stay null and are sent as null by submitChangePassword. This method needs tipsTextView,
	 * so bindViews must run first.
	 */
	@Override
	protected void initData() {
		arguments = getArguments();
		if (1003 == arguments.getInt("content_type")) {
			token = arguments.getString("token");
			accountId = arguments.getString("account_id");
			tipsTextView.setText(activity
					.getString(ResourcesUtil
							.getString("pd_sdk_Dialog_ChangePassword_account_tips_title")) + accountId);
			userId = arguments.getString("userid");
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Each branch compares the clicked view's id with an id looked up by resource name.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == ResourcesUtil.getId("pd_sdk_back_Button")) {
			onBackClick();
		} else if (view.getId() == ResourcesUtil.getId("pd_sdk_close_Button")) {
			finishActivity();
		} else if (view.getId() == ResourcesUtil
				.getId("pd_sdk_changepassword_Button")) {
			submitChangePassword();
		} else if (view.getId() == ResourcesUtil
				.getId("pd_sdk_Retrieve_Password_Button")) {
			openRetrievePassword();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayout(
				"pd_sdk_dialog_changepassword_password", activity), container,
				false);
		bindViews(view);
		initData();
		setListeners();
		return view;
	}

	/**
	 * Clears view and string references so nothing keeps them after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		backButton = null;
		tipsTextView = null;
		changePasswordButton = null;
		retrievePasswordButton = null;
		nowPasswordEditText = null;
		confirmPasswordEditText = null;
		token = null;
		accountId = null;
		userId = null;
		nowPassword = null;
		newPassword = null;
	}

	/**
	 * Sets the window to the dimension resources each time the dialog resumes, overriding the size
	 * from the layout.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int width = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int hight = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, hight);
	}
}
