/*
 * Hosts a WebView that loads a page on the user-center domain, with the current game info (user,
 * device, token, role, server and similar fields) added as query parameters. onCreate calls
 * initView, which inflates the layout, wires the exit and refresh views, and calls initWebView to
 * build the URL, clear session cookies, apply settings and load the page. Page scripts can call a
 * JavaScript object named pd to close the activity or to send a FAQ callback. A file input on the
 * page opens a system image picker, and onActivityResult passes the chosen image to whichever
 * WebView callback is waiting.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ImageFilePath;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class PDFloatWebActivity extends Activity {
    private TextView mBack2Game_tv;

    private RelativeLayout mMainRelativeLayout;
    private WebView mWebView;
    private ImageView mRefash_iv;

    /**
     * Both are set to this in onCreate before initView, which needs them for inflation and for the
     * exit handler.
     */
    private Context myContext;
    private Activity mActivity;

    /**
     * Read in initWebView; if it is null there, the activity finishes without loading a page.
     */
    private PDGanmeInfo mpdGanmeInfo;

    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean canCallback_flag = true;

    private void initView() {

        // 样式控制
        mMainRelativeLayout = (RelativeLayout) View.inflate(myContext, ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview", myContext), null);
        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));

        mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_refash_iv"));

        mBack2Game_tv = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
        mBack2Game_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // initWebView may call finish() and return early, but initView still continues and
        // onCreate still sets the content view.
        initWebView();

        mRefash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }

    private void initWebView() {
        mpdGanmeInfo = PDManager.getInstance().getPdGameInfo();
        if (mpdGanmeInfo == null) {
            PDLog.e("PDGanmeInfo 为空 ，webview 退出");
            finish();
            // finish() only asks for the activity to close; this return stops the rest of setup
            // from using the null game info.
            return;
        }

        // Marks the float-window status as true for this game uid before the page loads.
        updateUserFloatWindowType();

        // Base form is domain + "/" + profile key + "?action=index"; each later parameter is added
        // with "&".
        String url = PDHttpContants.getUserCenterDomain() + "/" + PDHttpContants.getprofilekey() + "?action=index";
        PDLog.d("zlong usercenter " + url);
        StringBuffer buffer = new StringBuffer(url);
        try {
            // Server name, role name and party name are URL-encoded twice; for example, "a b"
            // becomes "a+b" and then "a%2Bb". The other values are appended without encoding.
            buffer.append("&").append("userid=").append(mpdGanmeInfo.getGameUid()).append("&")
                    .append("device=").append(SystemUtils.getDeviceId(myContext)).append("&")
                    .append("token=").append(mpdGanmeInfo.getToken()).append("&")
                    .append("channelId=").append(mpdGanmeInfo.getChannelId()).append("&")
                    .append("roleid=").append(mpdGanmeInfo.getRoleId()).append("&")
                    .append("rolelevel=").append(mpdGanmeInfo.getRoleLevel()).append("&")
                    .append("serverid=").append(mpdGanmeInfo.getServerId()).append("&")
                    .append("servername=")
                    .append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getServerName(), "UTF-8"), "UTF-8"))
                    .append("&")
                    .append("gamename=")
                    .append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getRolename(), "UTF-8"), "UTF-8"))
                    .append("&").append("balance=").append(mpdGanmeInfo.getBalance()).append("&")
                    .append("partyname=")
                    .append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getPartyName(), "UTF-8"), "UTF-8"))
                    .append("&").append("viplevel=").append(mpdGanmeInfo.getVipLevel()).append("&")
                    .append("operationSystem=").append(mpdGanmeInfo.getSystemVersion()).append("&")
                    .append("mobileClass=").append(mpdGanmeInfo.getModel()).append("&")
                    .append("connectionType=").append(mpdGanmeInfo.getNetState());
            // The ecid parameter is added only for one fixed channel id, and only when an extra
            // channel id is set.
            if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
                    buffer.append("&").append("ecid=")
                            .append(PDAppInfoUtils.getInstance().getPDExChannelId());
                }
            }
        } catch (Exception e) {
            // Any exception while building the URL, such as a null name passed to
            // URLEncoder.encode, returns before the cookie, settings and loadUrl steps, so no page
            // is loaded.
            e.printStackTrace();
            return;
        }
        /**
         * 处理cookie问题
         */
        CookieSyncManager.createInstance(myContext);
        CookieSyncManager.getInstance().startSync();
        // Session cookies are removed before loading, so each opening of the page starts without
        // the previous session's cookies.
        CookieManager.getInstance().removeSessionCookie();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.requestFocusFromTouch();
        // 支持缩放(适配到当前屏幕)
        mWebView.getSettings().setSupportZoom(true);
        // 隐藏横向滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        // 将图片调整到适合webview的大小
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Returning false lets the WebView load every navigated link itself instead of handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, automatic image loading is switched on if it was off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        if (buffer != null) {
            PDLog.e("buffer :" + url);
            // Loads the full query URL, while the log line above prints only the base url.
            mWebView.loadUrl(buffer.toString());
        }

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();
        // Page scripts reach JSNotify as the object pd, and only its @JavascriptInterface methods
        // can be called.
        mWebView.addJavascriptInterface(new JSNotify(), "pd");

        /**
         * webview 加载完之后才能使用 webview
         */
        mWebView.setEnabled(false);
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread; openim sends a
     * success FAQ callback with an empty Bundle.
     */
    public class JSNotify {

        @android.webkit.JavascriptInterface
        public void exit() {
            mActivity.finish();
        }

        @android.webkit.JavascriptInterface
        public void openim() {
            PDReflectResult.callBackFAQ(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
        }
    }

    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // For example, progress 45 shows the close icon on a disabled view, and progress 95
            // shows the refresh icon on an enabled one.
            if (newProgress >= 90) {
                // 加载完成之前 不能使用webview
                mRefash_iv.setEnabled(true);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_refash"));
            } else {
                mRefash_iv.setEnabled(false);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_close"));
            }
        }

        // Returning true tells the WebView this client has taken the request and will answer
        // valueCallback later, in onActivityResult.
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(valueCallback);
            return true;
        }

        // All three overloads ignore acceptType and capture and share openFileChooserImpl.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooserImpl(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooserImpl(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooserImpl(valueCallback);
        }
    };

    /**
     * Single-Uri callback from openFileChooser; onActivityResult answers it and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Request codes that onActivityResult uses to decide which pending callback gets the result.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Offers only openable images through a chooser, and the result comes back under
     * FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Same image-only pick, answered under FILECHOOSER_RESULTCODE with a single Uri.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * 更新标志位
     */
    private void updateUserFloatWindowType() {
        DialogFactory.UserFloatWindowStatusChange(myContext, mpdGanmeInfo.getGameUid(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, or no intent, sends null so the page's pending upload
        // ends.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = (null == intent || RESULT_OK != resultCode) ? null : intent.getData();
            if (null != result) {
                String imagePath = ImageFilePath.getPath(this, result);
                if (!TextUtils.isEmpty(imagePath)) {
                    result = Uri.parse("file:///" + imagePath);
                }
            }
            mUploadMessage.onReceiveValue(result);
            // Cleared after answering, so a later result with the same code hits the null check
            // above and is ignored.
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            // Answers with an array: one Uri when an image was chosen, or an empty array on cancel
            // or missing data.
            Uri result = (intent == null || RESULT_OK != resultCode) ? null : intent.getData();
            if (null != result) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        mActivity = this;
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run before setContentView, because it creates mMainRelativeLayout.
        initView();
        setContentView(mMainRelativeLayout);
    }

    @Override
    protected void onDestroy() {
        // initView assigns mWebView before initWebView can return early, so it is set here
        // whenever initView ran.
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }
}
