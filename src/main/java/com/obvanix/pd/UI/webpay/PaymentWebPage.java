/*
 * Builds and runs the payment-selection web page inside a unified webview host through that host's
 * interface. handleUI inflates the layout, finds the WebView and records the hosting activity, so
 * it must run before handleWebView, handleExit and the image chooser. handleWebView sets up the
 * WebView and registers JsBridge as "ZlPaymentWebCall". handleUrl builds the page address from the
 * Base64-encoded order JSON and the comma-joined plugin keys. The page calls the bridge to pick a
 * plugin or to report success, failure or close; each call reports through PDPayCallback where it
 * applies and then finishes the hosting activity. Activity results go to a pending image chooser
 * callback and to every plugin.
 */
package com.obvanix.pd.UI.webpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDBase64Utils;
import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayItem;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @category 充值流程的UI部分的实现者
 * 
 */
public class PaymentWebPage implements PDUCUnifiedWebViewInterface {
    /**
     * Set only in handleUI and used for finishing and for starting the sms and chooser intents.
     * payActivity is the constructor argument and is the one handed to a plugin's doPay.
     */
    private Activity activity = null;
    private Activity payActivity = null;
    private Context appContext = null;
    private View rootView;
    private WebView webView;
    private PDPayItem payItem;
    private Map<String, PDPayPluginInterface> payPlugins;
    /**
     * Holds the page's pending image request between opening the chooser and handleActivityResult.
     * It is set back to null after one answer, so each request is answered only once.
     */
    public ValueCallback<Uri[]> fileCallback;

    public PaymentWebPage(Activity activity, PDPayItem payItem, Map<String, PDPayPluginInterface> payPlugins) {
        this.payActivity = activity;
        this.payItem = payItem;
        this.payPlugins = payPlugins;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the page's image chooser: its pick, or null when none, goes back to the page.
        if (requestCode == 2 && fileCallback != null) {
            // For example, RESULT_CANCELED or a null Intent gives null, which the page reads as no
            // file picked.
            Uri picked = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
            fileCallback = null;
        }
        // Every plugin gets every result, whatever the request code, including code 2. They
        // receive the hosting activity, not payActivity.
        Iterator<String> i = payPlugins.keySet().iterator();
        while (i.hasNext()) {
            String channel = i.next();
            payPlugins.get(channel).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void handleCancel() {
        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
    }

    @Override
    public void handleData(Activity activity) {

    }

    @Override
    public void handleExit() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void handleFailed() {
        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
    }

    @Override
    public void handleOnBackPressed() {
        // Back reports a cancel first and then closes the page.
        this.handleCancel();
        this.handleExit();
    }

    @Override
    public void handleSuccess(String url) {
        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
    }

    @Override
    public View handleUI(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        rootView = View.inflate(appContext,
                appContext.getResources().getIdentifier("pduc_unified_webview_activity", "layout", appContext.getPackageName()),
                null);
        webView = (WebView) rootView.findViewById(appContext.getResources().getIdentifier("pduc_unified_webview", "id",
                appContext.getPackageName()));
        return rootView;
    }

    /**
     * The result has the form domain?action=page&data=<payParam>&paymentPlugins=a,b. A comma is
     * added only when the buffer already has text, so there is no leading comma, and an empty map
     * gives an empty value. The keys follow the map's iteration order.
     */
    @Override
    public String handleUrl(Activity activity) {
        StringBuilder url = new StringBuilder();
        String payParam = buildPayParams(payItem);
        url.append(PDHttpContants.getPluginPayDomain(PDHttpContants.PAYMENT_PLUGIN_SELELCT_URL));
        url.append("?action=").append("page");
        url.append("&data=").append(payParam);

        StringBuffer plugins = new StringBuffer();
        Iterator<String> i = payPlugins.keySet().iterator();
        while (i.hasNext()) {
            if (plugins.length() != 0) {
                plugins.append(",");
            }

            plugins.append(i.next());
        }
        url.append("&paymentPlugins=").append(plugins.toString());

        return url.toString();
    }

    private String buildPayParams(PDPayItem payItem) {
        JSONObject js = new JSONObject();
        String encode = "";
        try {
            js.put("timestamp", Long.toString(System.currentTimeMillis()));
            js.put("appKey", PDAppInfoUtils.getInstance().getPDAppKey());
            js.put("productId", payItem.getGoodsRegisterId());
            js.put("transactionId", payItem.getCallbackInfo());
            js.put("promotionId", PDAppInfoUtils.getInstance().getPDChannelId());
            js.put("goodsId", payItem.getGoodsId());
            js.put("propsName", payItem.getGoodsName());
            BigDecimal price = new BigDecimal(payItem.getGoodsPrice());
            // Rounded half up to a whole number, so 12.5 gives "13" and 12.49 gives "12".
            js.put("price", price.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            js.put("customerId", PDGameInfoCacheUtils.getInstance().getGameUid());
            js.put("sign", payItem.getServerSign());
            js.put("roleId", PDGameInfoCacheUtils.getInstance().getRoleId());
            js.put("serverId", PDGameInfoCacheUtils.getInstance().getServerId());
            js.put("isdebug", PDAppInfoUtils.getInstance().getPDDebugFlag());
            js.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
            // The JSON is turned into bytes in the platform default charset, then Base64, then
            // URL-encoded, so characters such as +, / and = survive in the query. Any exception
            // leaves this empty, so the URL then carries an empty data value.
            encode = URLEncoder.encode(PDBase64Utils.encode(js.toString().getBytes()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode;
    }

    @Override
    public WebView handleWebView(Activity activity) {
        // JavaScript must be on for the page to reach the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Turns on automatic image loading after the page finishes, if it was off.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean handled = true;
                // sms links go to an ACTION_SENDTO intent and are reported as handled, so the
                // WebView never tries to load them. If no app can take the intent, the error is
                // only logged.
                if (url.startsWith("sms")) {
                    Uri smsToUri = Uri.parse(url);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    try {
                        PaymentWebPage.this.activity.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        PDLog.e(e);
                    }
                } else {
                    PDLog.d("bluepay url is :" + url);
                    // All other URLs get the default WebViewClient answer.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }
        });

        webView.setWebChromeClient(chromeClient);
        webView.freeMemory();
        // Page scripts reach the JsBridge methods through the global object ZlPaymentWebCall.
        webView.addJavascriptInterface(new JsBridge(), "ZlPaymentWebCall");

        return webView;
    }

    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openImageChooser(filePathCallback);
            // Returning true claims the request, so the callback stored in openImageChooser must
            // be answered later in handleActivityResult.
            return true;
        }

        private void openImageChooser(ValueCallback<Uri[]> filePathCallback) {
            fileCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, intent);
            chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            // Request code 2 matches the check in handleActivityResult.
            activity.startActivityForResult(chooser, 2);
        }
    };

    /**
     * 与html 进行通信
     */
    public class JsBridge {

        @JavascriptInterface
        public void onCallPaymentSelected(String pluginFlag, String extendParams) {
            // An empty flag or an unknown plugin reports FAIL. Otherwise the order and the page's
            // extra string go to the plugin under "pdpayItem" and "pdpayextendparams". In every
            // case the page closes afterwards, so the plugin must report its own result.
            if (null == pluginFlag || pluginFlag.length() < 1) {
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            } else {
                PDPayPluginInterface payPlugin = PDManager.getInstance().getPayPluginInInterface(pluginFlag);
                if (payPlugin == null) {
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                } else {
                    Bundle extra = new Bundle();
                    extra.putSerializable("pdpayItem", payItem);
                    extra.putSerializable("pdpayextendparams", extendParams);
                    payPlugin.doPay(payActivity, extra);
                }
            }
            handleExit();
        }

        @JavascriptInterface
        public void onCallPaymentFail() {
            // Reports failure and then closes, without the cancel that back or close reports.
            handleFailed();
            handleExit();
        }

        @JavascriptInterface
        public void onCallPaymentSuccess() {
            // The URL argument is unused by handleSuccess, so "" is passed.
            handleSuccess("");
            handleExit();
        }

        @JavascriptInterface
        public void onCallPaymentClose() {
            // Closing from the page counts as a cancel, the same as pressing back.
            handleOnBackPressed();
        }

    }

}
