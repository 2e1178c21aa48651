/*
 * Builds and posts local notifications, either when the service is started with title or content
 * extras or when other push code calls the static showNotify methods directly. The Intent form
 * reads the extras and delegates to the id/title/content form. That form creates the channel on
 * Android O and later, picks the app icon and attaches a tap action that opens the app's launch
 * activity.
 */
package com.obvanix.sdk.third.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obvanix.sdk.third.push.utils.PushLog;

/**
 * Posts a local notification. Started by PDPushWithFCM.init without extras (nothing to show);
 * an Intent carrying EXTRA_TITLE / EXTRA_CONTENT (and optionally EXTRA_ID) shows that item.
 */
public class PDPushService extends Service {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    private static final String CHANNEL_ID = "pd_push_channel";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent carrying only EXTRA_ID shows nothing, while either a title or a content extra
        // alone is enough.
        if (intent != null && (intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_CONTENT))) {
            showNotify(this, intent);
        }
        // The system will not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    /** Shows the item that the intent's extras describe. */
    public static void showNotify(Context context, Intent intent) {
        // The default id is the current millisecond count cast to int, which keeps only its low 32
        // bits and may be negative; items without an id posted at different milliseconds therefore
        // get different ids and do not replace each other.
        showNotify(context, intent.getIntExtra(EXTRA_ID, (int) System.currentTimeMillis()),
                intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT));
    }

    /** Posts one notification; id tells items apart, tapping it opens the game. */
    public static void showNotify(Context context, int id, String title, String content) {
        PushLog.d("showNotify id[" + id + "] title[" + title + "] content[" + content + "]");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so doing this before
            // every notification is fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Zero means the app declares no icon, so the system info icon is used instead.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // Null when the package has no launcher activity, and the notification then has no tap
        // action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Using id as the request code keeps each item's PendingIntent distinct instead of
            // sharing one.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, flags));
        }
        // Posting again with an id already shown replaces that notification.
        manager.notify(id, builder.build());
    }
}
