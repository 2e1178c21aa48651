/*
 * Runs local notifications on top of a content-provider store. init starts PDPushService,
 * schedules a recurring Firebase JobDispatcher job that runs PDPushJobSchedulerService, and
 * registers PDPushReceiver for two broadcast actions. doAddLocalPush turns date, hour and minute
 * strings into an epoch-millisecond time. It stores the notification through PDPushResolverHelper
 * only when that time is valid and still in the future, then schedules the job again.
 * cancelAllAlarmTimer deletes every stored notification row.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.service.PDPushJobSchedulerService;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushWithFCM {

    /**
     * Each call starts the service, schedules the job and registers another PDPushReceiver
     * instance, in that order.
     */
    public static void init(Context context){
        PushLog.d("PDPushWithFCM Loacalpush init->start");

        Intent notifyService = new Intent(context,
                PDPushService.class);

        context.startService(notifyService);

        doPushJob(context);
        registerReceiver(context);
        PushLog.d("PDPushWithFCM Loacalpush init->end");

    }


    private static void registerReceiver(Context context) {

        BroadcastReceiver br = new PDPushReceiver();

        IntentFilter filter = new IntentFilter("com.obvanix.wake.gray");

        filter.addAction("com.obvanix.notice.action");


        // Registering on the application context keeps the receiver alive beyond the passed
        // Activity, and this class never unregisters it.
        context.getApplicationContext().registerReceiver(br, filter);
    }


    public static void doAddLocalPush(Activity activity, String Title ,
                                      String Content ,
                                      String Data ,
                                      String Hour,
                                      String Min) {
        PushLog.d(String.format("fcm doAddLocalPush titile[%s],Content[%s],Data[%s],Hour[%s],Min[%s]",Title,Content,Data,Hour,Min));

        // A result of 0 marks a failed conversion, as the first branch below assumes. Any other
        // value is compared with currentTimeMillis, so it is epoch milliseconds.
        Long pushTime = PushHelper.StringTimeToLocalTime(Data,Hour,Min);
        long localtime = System.currentTimeMillis();


        // There are three outcomes: 0 logs a conversion failure, a future time is stored, and
        // anything else is logged as expired. Because the comparison is strict, pushTime equal to
        // localtime (both 1000) counts as expired.
        if(pushTime == 0){
            PushLog.e("推送添加时间转换失败");
        }else if(localtime < pushTime){
            PushLog.d("doAddLocalPush 开始添加推送");

            //push->db
            PDPushDAO item = new PDPushDAO();
            item.setTitle(Title);
            item.setContent(Content);
            item.setTime(pushTime);

            // Each call builds a new helper, which resets the shared static resolver and URI to
            // the same values.
            PDPushResolverHelper resolverHelper = new PDPushResolverHelper(activity.getApplicationContext());
            resolverHelper.addNotifyItem(item);


            //循环任务定时检查本地推送
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Unlike init, which schedules the job with no version check, this path schedules
                // it again only on Lollipop or later.
                doPushJob(activity);
            }


        }else{
            PushLog.d("添加的推送时间已过期local["+localtime+"] push_time["+pushTime+"]");
        }


    }

    /**
     * The job recurs with Lifetime.FOREVER under the fixed tag "pd_push_tag". Each run is due
     * between 30 and 60 seconds into its window, and mustSchedule throws if scheduling fails
     * instead of returning a status.
     */
    private static void doPushJob(Context context) {
        FirebaseJobDispatcher firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job myJob = firebaseJobDispatcher.newJobBuilder()
                .setService(PDPushJobSchedulerService.class) // the JobService that will be called
                .setTag("pd_push_tag")        // uniquely identifies the job
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(
                        30, //in seconds
                        60))
                .build();

        firebaseJobDispatcher.mustSchedule(myJob);

    }


    /**
     * Only the stored notification rows are deleted; the recurring job stays scheduled.
     */
    public static  void cancelAllAlarmTimer(Context context){
        PushLog.d("cancelAllAlarmTimer -> start");
        PDPushResolverHelper resolverHelper = new PDPushResolverHelper(context.getApplicationContext());
        resolverHelper.deleteAllNotifys();
        PushLog.d("cancelAllAlarmTimer -> finish");
    }



}
