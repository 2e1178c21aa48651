/*
 * The questionnaire page: its URL is questionnaire_url from common.properties with the logged-in
 * user's uid added as the userid query parameter. It overrides getUrl, so the base url and
 * customParams fields play no part.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.content.Context;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

/**
 * The questionnaire page: questionnaire_url from common.properties, for the logged-in user.
 */
public class QuestionWebviewBaseImpl extends PlatformWebviewBase {

    @Override
    public String getUrl(Context context) {
        // With no uid the userid parameter is still added, with an empty value.
        String uid = InstanceCore.getPd_uid();
        return Uri.parse(PropertiesUtil.getCommPro(context, "questionnaire_url")).buildUpon()
                .appendQueryParameter("userid", uid == null ? "" : uid).build().toString();
    }
}
