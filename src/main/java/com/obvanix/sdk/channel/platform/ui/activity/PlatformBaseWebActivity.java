/*
 * CreateWebView reads a PlatformWebviewBase page's URL, title and display flags and passes them to
 * this activity as Intent extras. onCreate builds the layout from those extras: a fullscreen
 * window when asked, then an optional dark title bar whose close button finishes the activity,
 * then a WebView filling the rest with JavaScript and DOM storage on. Back first walks the
 * WebView's history, and onDestroy releases the WebView.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.PlatformWebviewBase;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Shows one platform web page (customer service, questionnaire, a page of the game's own): an
 * optional title bar with a close button above a WebView. Views are built in code.
 */
public class PlatformBaseWebActivity extends Activity {
    /**
     * Extra keys shared by CreateWebView and onCreate; both sides must use the same names.
     */
    private static final String EXTRA_TITLE = "pd_web_title";
    private static final String EXTRA_URL = "pd_web_url";
    private static final String EXTRA_FULLSCREEN = "pd_web_fullscreen";
    private static final String EXTRA_SHOW_TITLE = "pd_web_show_title";

    /**
     * Set in onCreate and used by onBackPressed and onDestroy.
     */
    private WebView mWebView;

    public static void CreateWebView(Activity activity, PlatformWebviewBase page) {
        // getUrl receives the calling activity, and its result is fixed in the Intent before the
        // new activity starts.
        String url = page.getUrl(activity);
        PlatformLog.d("CreateWebView url: " + url);
        Intent intent = new Intent(activity, PlatformBaseWebActivity.class);
        intent.putExtra(EXTRA_TITLE, page.getTitle());
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FULLSCREEN, page.isFullscreen());
        intent.putExtra(EXTRA_SHOW_TITLE, page.isShowTitle());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing fullscreen extra means a windowed page; a missing title extra below means the
        // bar is shown.
        if (intent.getBooleanExtra(EXTRA_FULLSCREEN, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        if (intent.getBooleanExtra(EXTRA_SHOW_TITLE, true)) {
            LinearLayout bar = new LinearLayout(this);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(Color.parseColor("#333333"));
            TextView titleView = new TextView(this);
            titleView.setText(intent.getStringExtra(EXTRA_TITLE));
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setSingleLine(true);
            titleView.setPadding(24, 0, 0, 0);
            // Width 0 with weight 1 lets the title take all the space left of the close button.
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageButton closeButton = new ImageButton(this);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bar.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient()); // links open inside the page
        // Height 0 with weight 1 gives the WebView the whole height below the bar, or the whole
        // screen without the bar.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        mWebView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited inside the WebView before it closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // destroy frees the WebView's resources before the activity goes.
        mWebView.destroy();
        super.onDestroy();
    }
}
