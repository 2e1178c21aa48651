/*
 * A login dialog that reads a name and password, validates them, and sends them through
 * AccountApi.login. On success, handleLoginResult parses the token and user id and reports them
 * through PDReflectResult.callBackLogin. It then stores the account in AccountManager under a type
 * chosen from the name's format and finishes the activity. For the failure codes handled in
 * onFailed, it writes the login data into the shared arguments bundle and asks PDSDKMainActivity
 * to show an activation or certification fragment. initData pre-fills the fields according to
 * content_type, and the loggingIn flag with its timer limits repeated login taps.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/** 用户登录界面 */
public class LoginDialog extends BaseDialogFragment implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private Activity activity;
	private ImageView backButton;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private CheckBox showPasswordCheckBox;
	private Button registerButton;
	private Button loginButton;
	private Button forgetPasswordButton;
	private Button lookAccountButton;
	/**
	 * The bundle from getArguments. Several methods add keys to it before passing it to
	 * showFragment, so the next screen sees those values.
	 */
	private Bundle arguments;
	private String loginName;
	private String loginPassword;
	private String accountType;
	/**
	 * Set on a login tap and cleared only by the timer in startLoginCooldown, not by the request
	 * finishing.
	 */
	private boolean loggingIn = false;

	public static LoginDialog newInstance(Bundle bundle) {
		LoginDialog dialog = new LoginDialog();
		dialog.setArguments(bundle);
		dialog.setStyle(STYLE_NORMAL,
				ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return dialog;
	}

	/**
	 * If "token" or "userid" is missing from the JSON, an exception goes to the outer catch, which
	 * reports RESULT_CODE_FAIL with the token "errorToken". On success the login name is sent as
	 * both account_id and nickname. The success callback runs before the account is saved.
	 */
	private void handleLoginResult(String loginResult) {
		try {
			JSONObject jsonObject = new JSONObject(loginResult);
			Bundle bundle = new Bundle();
			String token = jsonObject.getString("token");
			String userId = jsonObject.getString("userid");
			bundle.putString("token", token);
			bundle.putString("userid", userId);
			bundle.putString("account_id", loginName);
			bundle.putString("nickname", loginName);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
					bundle);
			// isCustom is tested before isEmail, so a name that passes both is stored as
			// cu_acc_type. A name that passes neither is stored as acc_acc_type. Exceptions from
			// addAccount are ignored, so the activity still finishes.
			if (PDStringUtils.isCustom(loginName)) {

				try {
					if (AccountManager.getInstance() != null) {
						AccountManager.getInstance().addAccount(loginName,
								token, userId, "ACCOUNT", "cu_acc_type");
					}
				} catch (Exception e) {
				}
			} else if (PDStringUtils.isEmail(loginName)) {
				try {
					if (AccountManager.getInstance() != null) {
						AccountManager.getInstance().addAccount(loginName,
								token, userId, "ACCOUNT", "em_acc_type");
					}
				} catch (Exception e) {
				}
			} else {
				try {
					if (AccountManager.getInstance() != null) {
						AccountManager.getInstance().addAccount(loginName,
								token, userId, "ACCOUNT", "acc_acc_type");
					}
				} catch (Exception e) {
				}
			}
			activity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

	private void switchUser() {
		// No stored accounts leads to the main fragment; any stored account leads to the spinner
		// login fragment.
		if (AccountManager.getInstance().getStore().loadAccounts(5).size() == 0) {
			((PDSDKMainActivity) activity).showFragment("PDSDKMainFragment",
					arguments);
		} else {
			((PDSDKMainActivity) activity).showFragment(
					"PDSDKLoginFragmentSpinner", arguments);
		}
	}

	/** 登录输入框信息校验 */
	private boolean checkInput() {
		boolean inputValid = false;
		// 邮箱、账号方式登录
		loginName = usernameEditText.getText().toString().toLowerCase().trim();
		loginPassword = passwordEditText.getText().toString();

		if (TextUtils.isEmpty(loginName)) {
			PDPopMsg.showMsg(activity,
					ResourcesUtil.getString("pd_sdk_error_account"));
		} else if (!PDStringUtils.isPassword(loginPassword)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(
					activity,
					activity.getString(ResourcesUtil
							.getString("pd_sdk_error_Password")));
		} else if (!NetWorkUtils.isNetworkConnected(activity)) {
			PDPopMsg.showMsg(activity,
					ResourcesUtil.getString("pd_sdk_error_connect_net"));
		} else {
			inputValid = true;
		}
		return inputValid;
	}

	/** 改变显示密码样式(是否可见) */
	private void togglePasswordVisible() {
		// When the box is checked the password shows as plain text; when it is unchecked the
		// characters are masked.
		if (showPasswordCheckBox.isChecked()) {
			passwordEditText
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			passwordEditText
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

	/**
	 * The HUD is shown before the request, and both callbacks hide it. handleSuccess passes the
	 * string form of the result's data to handleLoginResult.
	 */
	private void doLogin() {
		PDProgressHelper.getInstance().showHud(
				activity,
				(String) activity.getText(ResourcesUtil
						.getString("pd_sdk_msg_logining")));
		AccountApi.login(null, activity, loginName, loginPassword,
				new PDHttpBase.OnRequestListener() {
					public void handleSuccess(int resultCode,
							HttpMoudleBase result) {
						PDLog.i("btnLogin success");
						PDProgressHelper.getInstance().hideHud();
						handleLoginResult(result.getData().toString());
					}

					@Override
					public void onFailed(int resultCode, String reason,
							Object extra) {
						PDLog.e(("btnLogin failed  " + resultCode + " " + reason));
						PDProgressHelper.getInstance().hideHud();
						// The login name and password are copied into arguments so the activation
						// or certification screen can use them. Codes not listed here are only
						// logged.
						switch (resultCode) {

						case 10112110:
						case 10112208:
							String accountId = "";
							// If accountid cannot be read from the extra JSON, the break leaves
							// the switch before anything is written to arguments, so no screen is
							// opened.
							try {
								JSONObject jsonObject = new JSONObject(
										extra.toString());
								accountId = jsonObject.getString("accountid");
							} catch (Exception e) {
								e.printStackTrace();
								PDLog.e("解析激活用的accountid失败");
								break;
							}
							arguments.putString("accountid", accountId);
							arguments.putInt("content_type", 1001);
							arguments.putString("login_password",
									loginPassword);
							arguments.putString("login_name", loginName);
							((PDSDKMainActivity) activity).showFragment(
									"PDActivationFragment", arguments);

							break;
						case 10112111:
							arguments.putInt("content_type", 1001);
							arguments.putString("login_password",
									loginPassword);
							arguments.putString("login_name", loginName);
							arguments.putString("account_type",
									"acc_acc_type");
							// extra is cast to JSONObject here; an extra of any other type throws
							// ClassCastException.
							String certificationFlag = BaseMethod
									.getCertificationFlag((JSONObject) extra);
							arguments.putString("certification_flag",
									certificationFlag);
							((PDSDKMainActivity) activity).showFragment(
									"PDSDKCertificationFragment", arguments);
							break;

						case 10112209:
							arguments.putInt("content_type", 1001);
							arguments.putString("login_password",
									loginPassword);
							arguments.putString("login_name", loginName);
							arguments.putString("account_type",
									"acc_acc_type");
							arguments.putString("certification_flag",
									BaseMethod.getCertificationFlag((JSONObject) extra));
							((PDSDKMainActivity) activity).showFragment(
									"PDSDKCertificationFragment", arguments);
							break;

						default:
							break;
						}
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

	/** 注册 */
	private void openRegister() {
		((PDSDKMainActivity) activity).showFragment(
				"PDSDKRegisterByEmailFragment", arguments);

	}

	/** 查找临时账号 */
	private void openLookAccount() {
		((PDSDKMainActivity) activity).showFragment(
				"PDSDKLookTemporaryAccount", arguments);
	}

	/** 打开忘记密码界面 */
	private void openForgetPassword() {
		// Reads the name field directly rather than loginName, so it works even when checkInput
		// has not run. It uses the same lowercase-then-trim rule.
		arguments.putInt("content_type", 1001);
		arguments.putString("login_name", usernameEditText.getText().toString()
				.toLowerCase().trim());
		((PDSDKMainActivity) activity).showFragment(
				"PDSDKRetrievePasswordFragment", arguments);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		showPasswordCheckBox.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
		lookAccountButton.setOnClickListener(this);
		usernameEditText.setOnEditorActionListener(this);
		passwordEditText.setOnEditorActionListener(this);
	}

	@Override
	protected void bindViews(View view) {
		backButton = (ImageView) view.findViewById(ResourcesUtil
				.getId("pd_sdk_login_bain_back"));
		usernameEditText = (EditText) view.findViewById(ResourcesUtil
				.getId("pd_sdk_username"));
		passwordEditText = (EditText) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_password"));
		showPasswordCheckBox = (CheckBox) view.findViewById(ResourcesUtil
				.getId("pd_sdk_showpassword"));
		registerButton = (Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_regist"));
		loginButton = (Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_login"));
		forgetPasswordButton = (Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_forget_pwd"));
		lookAccountButton = (Button) view.findViewById(ResourcesUtil
				.getId("pd_sdk_user_lookfor_account"));
	}

	@Override
	protected void initData() {
		arguments = getArguments();
		// Cases 1000, 1003 and 1011 put an empty login_name into arguments but leave the loginName
		// field as it is. Case 1002 copies the name only when account_type is one of the three
		// listed types; a missing account_type throws on equals. Case 1013 needs backButton, so
		// bindViews must run before this method.
		switch (arguments.getInt("content_type")) {
		case 1000:
			arguments.putString("login_name", "");
			break;
		case 1002:
			if (arguments.getString("account_type").equals("acc_acc_type")) {
				loginName = arguments.getString("login_name");
				break;
			} else if (arguments.getString("account_type").equals(
					"gp_acc_type")) {
				loginName = arguments.getString("login_name");
				break;
			} else if (arguments.getString("account_type").equals(
					"fb_acc_type")) {
				loginName = arguments.getString("login_name");
				break;
			}
			break;
		case 1003:
			arguments.putString("login_name", "");
			break;
		case 1007:

			loginName = arguments.getString("login_name");
			loginPassword = arguments.getString("login_password");
			break;
		case 1009:
			loginName = arguments.getString("login_name");
			break;
		case 1011:
			arguments.putString("login_name", "");
			break;
		case 1013:
			backButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Both fields are written even when loginName or loginPassword is still null, which leaves
		// the field empty.
		usernameEditText.setText(loginName);
		passwordEditText.setText(loginPassword);
	}

	/**
	 * The loggingIn flag is cleared on a timer thread after MyTimer.getTimer() milliseconds,
	 * whether or not the request has finished. Each call creates a new Timer, which ends once its
	 * task has run.
	 */
	public void startLoginCooldown() {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				loggingIn = false;
				timer.cancel();
			}
		};
		timer.schedule(timerTask, (MyTimer.getTimer()));

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * The checks are separate ifs rather than else-ifs, so every id is compared on each click.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}
		// The cooldown starts before the request is sent. A request that fails or throws still
		// blocks further taps until the timer clears loggingIn.
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			accountType = "acc_acc_type";
			if (checkInput()) {
				if (!loggingIn) {
					loggingIn = true;
					startLoginCooldown();
					try {
						doLogin();
					} catch (Exception e) {
						PDLog.e("网络请求异常");
					}
				}
			}

		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
			openRegister();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
			openForgetPassword();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
			openLookAccount();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
			togglePasswordVisible();
		}
		// switchUser calls loadAccounts on AccountManager.getInstance() without the null check
		// that handleLoginResult uses.
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
			switchUser();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with the stored activity, so onAttach must have run first.
		// bindViews, initData and setListeners then run in that order.
		View view = inflater
				.inflate(
						ResourcesUtil
								.getLayout("pd_sdk_dialog_user_login", activity),
						container, false);
		bindViews(view);
		initData();
		setListeners();
		return view;
	}

	@Override
	public void onDestroy() {
		// Clears view and string references so nothing keeps them after the fragment is destroyed.
		super.onDestroy();
		backButton = null;
		usernameEditText = null;
		passwordEditText = null;
		showPasswordCheckBox = null;
		registerButton = null;
		loginButton = null;
		forgetPasswordButton = null;
		lookAccountButton = null;
		loginName = null;
		accountType = null;
	}

	@Override
	public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
		// GO validates and logs in without checking loggingIn. NEXT moves focus to the password
		// field. Returning true consumes every editor action, including ones that match no case.
		switch (id) {
		case EditorInfo.IME_ACTION_GO:
			accountType = "acc_acc_type";
			if (checkInput()) {
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
					return true;
				}
			}
			break;

		case EditorInfo.IME_ACTION_NEXT:
			passwordEditText.requestFocus();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the window to the dimension resources each time the dialog resumes, overriding the
		// size from the layout.
		int width = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int hight = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, hight);
	}
}
