package com.obvanix.sdk.third.push.service;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.List;

/**
 * The recurring job that PDPushWithFCM schedules (tag "pd_push_tag"): shows the stored local
 * notifications that are due and removes them.
 */
public class PDPushJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        showDueNotifys(this);
        return false; // done here, nothing left running
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    /** Shows every item whose time is now or earlier, then deletes it. */
    public static void showDueNotifys(Context context) {
        PDPushResolverHelper helper = new PDPushResolverHelper(context);
        List<PDPushDAO> items = helper.queryNeedPushNotify(0L, System.currentTimeMillis());
        PushLog.d("push job: " + items.size() + " notify due");
        for (PDPushDAO item : items) {
            PDPushService.showNotify(context, item.getId(), item.getTitle(), item.getContent());
            helper.deleteSelectNotify(item);
        }
    }
}
