/*
 * Posts a local notification with the given title and text that opens WelcomeViewPager when tapped
 * and then dismisses itself. On Android 8 and later it first creates the notification channel,
 * which has no effect if the channel already exists. Each call increments a static counter used as
 * both the notification id and the PendingIntent request code, so new notifications stack instead
 * of replacing earlier ones.
 */
package com.telvinex.Util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvinex.shopfor19n.R;
import com.telvinex.startopening.WelcomeViewPager;

/**
 * 本地通知
 */
public class PushUtil {
    private static final String CHANNEL_ID = "xyjpush";
    private static int notifyId = 0;

    public static void PushNotify(String title, String msg, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        notifyId++;
        Intent intent = new Intent(context, WelcomeViewPager.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing WelcomeViewPager to the front
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(notifyId, builder.build());
    }
}
