/*
 * Shows the user center as a dialog fragment that holds a WebView. onCreateView binds the WebView,
 * then initData reads the stored login state and device id, then setListeners builds the page URL
 * and loads it. This order matters because the URL uses the token, userId and deviceId fields set
 * earlier. The page calls back through a JavaScript object named "pd" to switch accounts or close
 * the screen. File uploads use a chooser whose result returns through the host activity's
 * onActivityResult.
 */
package com.obvanix.pd.UI.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PDSDKUserCenterFragment extends BaseDialogFragment implements
		View.OnClickListener {
	/**
	 * 打开本地图库请求码
	 */
	private int requestCode = 1;
	private Activity activity;
	private RelativeLayout rootView;
	private String token;
	private String userId;
	private WebView webView;
	private Bundle arguments;
	private Handler handler = new Handler();
	/**
	 * At most one pending upload callback; it is cleared after a value is delivered, so one result
	 * is never delivered twice.
	 */
	private ValueCallback<Uri> filePathCallback;
	private String deviceId;
	/**
	 * The Bundle given here is the host activity's shared arguments object, so values this
	 * fragment writes into it stay visible to the activity.
	 */
	public static PDSDKUserCenterFragment newInstance(Bundle args) {
		PDSDKUserCenterFragment dailog = new PDSDKUserCenterFragment();
		dailog.setArguments(args);
		dailog.setStyle(STYLE_NORMAL,
				ResourcesUtil.getStyle("pd_sdk_dialog_center_fragment"));
		return dailog;
	}



	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// The stored activity is used for inflating resources, starting choosers and external
		// viewers, and finishing the screen.
		activity = context;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(ResourcesUtil.getLayout(
				"pd_sdk_dialog_user_center_webview", activity), container,
				false);
		bindViews(rootView);
		initData();
		setListeners();
		return rootView;
	}
	
	private void loadLoginState() {
		List<AccountEntry> list;
		try {
			// Only the first stored account is checked; state 1 supplies token and userId.
			list = AccountManager.getInstance().getStore().loadAccounts(1);
		} catch (Exception e) {
			PDLog.e(e);
			list = new ArrayList<AccountEntry>();
		}
		// With no stored account the failure is reported but the activity stays open, so the page
		// URL is built with null token and userid.
		if (list.isEmpty()) {
			arguments.putString("error", "请先登录");
			PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, arguments);
		}else {
			if (list.get(0).getState() == 1) {
				token = list.get(0).getToken();
				userId = list.get(0).getUserId();
			}else {
				arguments.putString("error", "请先登录");
				// A stored account that is not in state 1 reports failure and closes the whole
				// host activity.
				PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, arguments);
				activity.finish();
			}
		}
	}

	/**
	 * 设置监听
	 */
	@SuppressLint("JavascriptInterface")
	@Override
	protected void setListeners() {
		PDGanmeInfo pdGanmeInfo = PDManager.getInstance().getPdGameInfo();
		// When no game info was set, an empty PDGanmeInfo stands in so its getters can still be
		// called.
		if (pdGanmeInfo==null) {
			pdGanmeInfo = new PDGanmeInfo();
		}
		
		
		// The query string is built separately in buffer; url itself holds only the domain, key
		// and action.
		String url= PDHttpContants.getUserCenterDomain()+"/"+PDHttpContants.getprofilekey()+"?action=index";
		StringBuffer buffer = new StringBuffer(url);
		try {
			buffer.append("&").append("userid=").append(userId)
					.append("&").append("device=").append(deviceId)
					.append("&").append("token=").append(token)
					.append("&").append("channelId=")
					.append(pdGanmeInfo.getChannelOid())
					.append("&").append("roleid=").append(pdGanmeInfo.getRoleId())
					.append("&").append("rolelevel=").append(pdGanmeInfo.getRoleLevel())
					.append("&").append("serverid=").append(pdGanmeInfo.getServerId())
					.append("&").append("servername=")
					.append(URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getServerName(),"UTF-8"),"UTF-8"))
					.append("&").append("gamename=")
					.append(URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getRolename(),"UTF-8"),"UTF-8"))
					.append("&").append("balance=")
					.append(pdGanmeInfo.getBalance())
					.append("&").append("partyname=")
					.append(URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getPartyName(),"UTF-8"),"UTF-8"))//公会 UTF-8
					.append("&").append("viplevel=")
					.append(pdGanmeInfo.getVipLevel());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// createInstance must come before CookieSyncManager.getInstance; removing session cookies
		// keeps an earlier login's session cookies from being sent with this page.
		CookieSyncManager.createInstance(activity);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocusFromTouch();
		WebSettings webSetting = webView.getSettings();
		webSetting.setSupportZoom(false);
		webView.setHorizontalScrollBarEnabled(false);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 开启DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		// 开启 database storage API 功能
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Image loading is turned on only after a page finishes, and only if it was off.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to the user-center host load inside the WebView, while any other link goes
				// to an external app. Returning true stops the WebView from also loading the link
				// itself.
				if (isUserCenterUrl(url)) {
					webView.loadUrl(url);
				} else {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						PDLog.e(e);
					}
				}
				return true;
			}
		});
		
		if (buffer!=null) {
			// 日志中不输出带token的完整地址
			PDLog.e("buffer :"+url);
			webView.loadUrl(buffer.toString());
		}

		// Older WebViews call these openFileChooser overloads. The pending callback is completed
		// in onActivityResult, which only accepts requestCode.
		webView.setWebChromeClient(new WebChromeClient() {
			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				filePathCallback = uploadFile;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				// Started through the activity, so the result reaches
				// PDSDKMainActivity.onActivityResult, which forwards it here.
				activity.startActivityForResult(
						Intent.createChooser(i, "File Chooser"), requestCode);
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType) {
				filePathCallback = uploadFile;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				activity.startActivityForResult(
						Intent.createChooser(i, "File Chooser"), requestCode);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType, String capture) {
				filePathCallback = uploadFile;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				activity.startActivityForResult(
						Intent.createChooser(i, "File Chooser"), requestCode);
			}

		});

		// Bridge methods run on a WebView thread, so JSNotify posts its work to handler, which was
		// created on the main thread when the fragment was built.
		webView.addJavascriptInterface(new JSNotify(), "pd");
	}

	private boolean isUserCenterUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(PDHttpContants.getUserCenterDomain());
		String scheme = target.getScheme();
		// The scheme must equal the base domain's scheme or be https, ignoring case; port and path
		// are not checked.
		if (scheme == null || !(scheme.equalsIgnoreCase(base.getScheme()) || scheme.equalsIgnoreCase("https"))) {
			return false;
		}
		// For example, a link with the same host as the base in different letter case passes,
		// while a different host, or a URL with no host, fails.
		return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost());
	}

	/**
	 * 绑定控件
	 */
	@Override
	protected void bindViews(View view) {
		webView = (WebView) view.findViewById(ResourcesUtil.getId(
				"pd_sdk_user_center_webview"));
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		arguments = getArguments();
		loadLoginState();
		deviceId = SystemUtils.getDeviceId(activity);
		// The back key closes the whole host activity, not only this dialog, and the event is
		// consumed so the dialog does not handle it as well.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					activity.finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	public class JSNotify {
		@JavascriptInterface
		public void change() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Logs out, then reuses the activity's shared arguments to open manual login;
					// the cast requires that the host activity is PDSDKMainActivity.
					PDManager.getInstance().logout(activity);
					// Because the Bundle is shared, content_type stays 1002 for any later screen
					// that reads these arguments.
					arguments.putInt("content_type", 1002);
					((PDSDKMainActivity)activity).showFragment("PDSDKLoginFragmentSpinner", arguments);
					dismiss();
				}
			});

		}

		@JavascriptInterface
		public void exit() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == this.requestCode && filePathCallback != null) {
			// A cancelled chooser or one with no returned intent delivers null, which resolves the
			// page's pending upload with no file.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (requestCode == this.requestCode) {
			if(filePathCallback==null){
                return;
            }
            Uri result=intent == null ? null: intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
		}
		intent.getData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView!=null) {
			if (rootView!=null) {
				// The views are detached from the layout before destroy is called, and the token,
				// ids and handler are dropped so they are not held after the fragment ends.
				rootView.removeAllViews();
			}
			webView.removeAllViews();
			webView.destroy();
		}
		deviceId = null;
		token = null;
		userId = null;
		handler = null;
		rootView = null;
	}

}
