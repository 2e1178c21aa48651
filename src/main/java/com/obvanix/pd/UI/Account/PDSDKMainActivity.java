/*
 * Hosts the SDK's account screens as dialog fragments inside one activity. onCreate reads the
 * "content" extra and picks the first screen. showFragment is the single place that builds a
 * fragment for a tag and adds it, and later screen switches also go through it. One arguments
 * Bundle from the launching intent is mutated and handed to every fragment, so keys written for
 * one screen stay visible to the next. currentFragmentTag remembers the last requested tag so back
 * presses can be blocked on the main and user-center screens. Activity results are relayed to
 * three of the held fragments.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class PDSDKMainActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	private Bundle arguments;

	/**
	 * Set at the end of onCreate, giving other code a static way to reach the running activity and
	 * its showFragment.
	 */
	public static PDSDKMainActivity instance;
	private AccountLoginFragment mainFragment;
	private LoginDialog loginFragment;
	private LookAccountDialog lookTemporaryAccountFragment;
	private SpinnerLoginDialog loginFragmentSpinner;
	private RegistAccountDialog registFragment;
	private AutoLoginDialogFragment autoLoginFragment;
	private RegistPhoneDialog registerByPhoneFragment;
	private RegistEmailDialog registerByEmailFragment;
	private RetrievePasswordDialog retrievePasswordFragment;
	private PDSDKUserCenterFragment userCenterFragment;
	private ChangePasswordDialog changePasswordFragment;
	private ActivationDialogFragment activationFragment;
	private QrCodeConfirmFragment qrcodeLoginFragment;
	private String currentFragmentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initData();
		setListeners();
		instance = this;
	}

	@Override
	protected void initLayout() {
		setContentView(ResourcesUtil.getLayout(
				"pd_mailactivity_layout", instance));
	}

	@Override
	protected void initData() {
		fragmentManager = getSupportFragmentManager();
		// The launching intent must carry extras; a missing "content" key reads as 0, which
		// matches no case, so the activity opens with no fragment.
		arguments = getIntent().getExtras();
		int content = arguments.getInt("content");
		// For example, content 1001 runs the saved-account check in showAccountLogin, 1003 opens
		// the user center and 1011 opens QR-code login confirmation.
		switch (content) {
		case 1001:
			showAccountLogin();
			break;
		case 1010:
			showPayMain();
			break;
		case 1003:
			showUserCenter();
			break;
		case 1011:
			showQrcodeLogin();
			break;
		}

	}

	private void showQrcodeLogin() {
		showFragment("PDSDKQrcodeLoginFragment", arguments);
	}

	private void showPayMain() {
		showFragment("PDSDKPayMainFragment", arguments);
	}

	@Override
	protected void setListeners() {
	}

	public void showFragment(final String tag, final Bundle bundle) {
		// The transaction is posted to the main looper, so callers on other threads, such as
		// JavaScript bridge methods, can use this; the tag and fragment change only when the
		// posted runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Set before any tag is matched, so even a tag with no branch below becomes
				// current and affects back handling.
				currentFragmentTag = tag;
				// Each branch compares the tag on its own and at most one can match; the created
				// fragment is kept in its field so later calls such as onActivityResult can reach
				// it.
				if (tag.equals("PDSDKMainFragment")) {
					mainFragment = AccountLoginFragment.newInstance(bundle);
					// add with a tag but no container shows the dialog fragment in its own window;
					// commitAllowingStateLoss lets the add run even after the activity state was
					// saved.
					fragmentManager.beginTransaction()
					.add(mainFragment, tag).commitAllowingStateLoss();
				} 
				
				if (tag.equals("PDSDKLoginFragment")) {
					loginFragment = LoginDialog.newInstance(bundle);
					fragmentManager.beginTransaction()
							.add(loginFragment, tag).commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKLoginFragmentSpinner")) {
					loginFragmentSpinner = SpinnerLoginDialog.newInstance(bundle);
					fragmentManager.beginTransaction()
							.add(loginFragmentSpinner, tag)
							.commitAllowingStateLoss();
				}
				
				
				if (tag.equals("PDSDKLookTemporaryAccount")) {
					lookTemporaryAccountFragment = LookAccountDialog.newInstance(bundle);
					fragmentManager
					.beginTransaction()
					.add(lookTemporaryAccountFragment, tag)
					.commitAllowingStateLoss();
				}
				
				if (tag.equals("PDSDKRegistFragment")) {
					registFragment = RegistAccountDialog.newInstance(bundle);
					fragmentManager.beginTransaction()
							.add(registFragment, tag).commitAllowingStateLoss();
				}
				
				
				if (tag.equals("PDSDKAutoLoginFragment")) {
					autoLoginFragment = AutoLoginDialogFragment.newInstance(bundle);
					fragmentManager
					.beginTransaction()
					.add(autoLoginFragment, tag)
					.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKRegisterByPhoneFragment")) {
					registerByPhoneFragment  = RegistPhoneDialog.newInstance(bundle);
					fragmentManager
							.beginTransaction()
							.add(registerByPhoneFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKRegisterByEmailFragment")) {
					registerByEmailFragment = RegistEmailDialog.newInstance(bundle);
					fragmentManager
							.beginTransaction()
							.add(registerByEmailFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKRetrievePasswordFragment")) {
					retrievePasswordFragment = RetrievePasswordDialog.newInstance(bundle);
					fragmentManager.beginTransaction()
							.add(retrievePasswordFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKUserCenterFragment")) {
					userCenterFragment = PDSDKUserCenterFragment.newInstance(bundle);
					fragmentManager.beginTransaction()
							.add(userCenterFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKChangePasswordFragment")) {
					changePasswordFragment = ChangePasswordDialog.newInstance(bundle);
					fragmentManager
							.beginTransaction()
							.add(changePasswordFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDActivationFragment")) {
					activationFragment = ActivationDialogFragment.newInstance(bundle);
					fragmentManager
							.beginTransaction()
							.add(activationFragment, tag)
							.commitAllowingStateLoss();
				}
				
				if (tag.equals("PDSDKQrcodeLoginFragment")) {
					qrcodeLoginFragment = QrCodeConfirmFragment.newInstance(bundle);
					fragmentManager
					.beginTransaction()
					.add(qrcodeLoginFragment, tag)
					.commitAllowingStateLoss();
				}

			}
		});
	}

	public void showAccountLogin() {
		List<AccountEntry> list;
		try {
			// Up to five stored accounts are read; any read failure is treated as having no
			// accounts, which leads to the main login screen.
			list = AccountManager.getInstance().getStore()
					.loadAccounts(5);
		} catch (Exception e) {
			PDLog.e(e);
			list = new ArrayList<AccountEntry>();
		}
		if (list.isEmpty()) {
			showFragment("PDSDKMainFragment", arguments);
			// Written after showFragment returns but before the posted runnable builds the
			// fragment, and the same Bundle object is handed over, so the new fragment still sees
			// the flag.
			arguments.putBoolean("switch_user_flag", true);
		} else {
			arguments.putBoolean("switch_user_flag", false);
			// Only the first stored account decides the screen; with auto-login switched off it
			// always goes to manual login with that account name prefilled.
			if (!PDManager.getInstance().getPdInfo()// 是否自动登录
					.isbAutoLogin()) {
				arguments.putInt("content_type", 1000);// 手动登陆
				String account = list.get(0).getAccount();
				arguments.putString("login_name", account);
				showFragment("PDSDKLoginFragmentSpinner", arguments);
			} else {
				// State 1 opens auto-login with the stored token, user id and account type; state
				// 0 falls back to manual login; any other state shows the main login screen.
				if (list.get(0).getState() == 1) {
					String token = list.get(0).getToken();
					String account = list.get(0).getAccount();
					String userid = list.get(0).getUserId();
					String account_type = list.get(0).getAccountType();
					arguments.putInt("content_type", 1000);// 自动登陆
					arguments.putString("token", token);// token
					arguments.putString("login_name", account);// 登陆名
					arguments.putString("userid", userid);// userId
					arguments.putString("account_type", account_type);// 属于什么类型登陆
					showFragment("PDSDKAutoLoginFragment", arguments);// 显示自动登陆
				} else if (list.get(0).getState() == 0) {

					arguments.putInt("content_type", 1000);// 手动动登陆
					String account = list.get(0).getAccount();
					arguments.putString("login_name", account);
					showFragment("PDSDKLoginFragmentSpinner", arguments);
				} else {
					showFragment("PDSDKMainFragment", arguments);
				}
			}
		}
	}

	public void showUserCenter() {
		showFragment("PDSDKUserCenterFragment", arguments);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to fragments that were created at some point; the user center
		// needs this to finish its file-chooser upload.
		if (userCenterFragment!=null) {
			userCenterFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (mainFragment!=null) {
			mainFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (loginFragmentSpinner!=null) {
			loginFragmentSpinner.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while the current tag is the main or user-center screen; with an empty
		// tag or any other tag the activity handles back normally.
		if (TextUtils.isEmpty(currentFragmentTag)||(!currentFragmentTag.equals("PDSDKMainFragment") && !currentFragmentTag.equals("PDSDKUserCenterFragment"))) {
			super.onBackPressed();
		}
	}
}
