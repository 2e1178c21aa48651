/*
 * Routes two broadcast actions into the push code. The notice action posts the notification that
 * the intent's extras describe, through PDPushService.showNotify. The wake action runs the same
 * due check as the scheduled job, showing and deleting stored items whose time has passed. Any
 * other action is only logged.
 */
package com.obvanix.sdk.third.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanix.sdk.third.push.service.PDPushJobSchedulerService;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.utils.PushLog;

/**
 * Registered by PDPushWithFCM. "com.obvanix.notice.action" shows the item in the intent's extras
 * (PDPushService.EXTRA_*); "com.obvanix.wake.gray" runs the due-notification check now.
 */
public class PDPushReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTICE = "com.obvanix.notice.action";
    public static final String ACTION_WAKE = "com.obvanix.wake.gray";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushLog.d("PDPushReceiver onReceive " + action);
        if (ACTION_NOTICE.equals(action)) {
            // An intent without EXTRA_ID gets a time-based notification id.
            PDPushService.showNotify(context, intent);
        } else if (ACTION_WAKE.equals(action)) {
            PDPushJobSchedulerService.showDueNotifys(context);
        }
    }
}
