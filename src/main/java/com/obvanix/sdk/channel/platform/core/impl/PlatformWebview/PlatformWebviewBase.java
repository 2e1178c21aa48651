package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A page that PlatformBaseWebActivity.CreateWebView shows: its title, whether it is full screen
 * (flag 1), whether the title bar shows (flag 1), its URL and the custom parameters sent with it.
 */
public abstract class PlatformWebviewBase {
    protected String title = "";
    protected int fullscreenFlag = 0;
    protected int titleFlag = 1;
    protected String url = "";
    protected String customParams = "";

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean isFullscreen() {
        return fullscreenFlag == 1;
    }

    public boolean isShowTitle() {
        return titleFlag == 1;
    }

    /** The URL to load, with non-empty custom parameters added as the query parameter "customparams". */
    public String getUrl(Context context) {
        if (TextUtils.isEmpty(customParams)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("customparams", customParams).build().toString();
    }
}
