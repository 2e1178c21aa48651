package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;

/**
 * A page the game names itself (GameAccessible.callWebView): action is its URL.
 */
public class UserDefinedWebviewBaseImpl extends PlatformWebviewBase {

    public UserDefinedWebviewBaseImpl(Activity activity, String title, int fullscreenFlag, int titleFlag, String action, String customparams) {
        this.title = title;
        this.fullscreenFlag = fullscreenFlag;
        this.titleFlag = titleFlag;
        this.url = action;
        this.customParams = customparams;
    }
}
