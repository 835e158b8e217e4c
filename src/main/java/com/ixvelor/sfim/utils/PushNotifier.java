/*
 * Builds and shows a status-bar notification for one PushMessageBean. Both showNotification
 * overloads prepare the intent that opens NotificationEntrance, either with the message under a
 * key or with the caller's extras. They hand it to notify, which sets up the channel, the tap
 * intent, the texts and the ring and vibration defaults. The notification id comes from the
 * message id or system key and also serves as the pending intent's request code, so each message
 * keeps its own tap target and a repeated key updates the earlier notification.
 */
package com.ixvelor.sfim.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.NotificationEntrance;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * Status-bar notifications for the app's own push messages (application/system messages). A tap
 * opens NotificationEntrance with the message or the given extras. Ring and vibration follow
 * the IM notification settings.
 */
public class PushNotifier {

    /**
     * One channel holds all push notifications, named after the app.
     */
    private static final String CHANNEL_ID = "push_message";

    public static int getSmallIconId() {
        return R.drawable.ic_stat_notify_msg;
    }

    /**
     * The message itself is put in the tap intent under extraKey.
     */
    public static void showNotification(PushMessageBean message, String extraKey, Context context) {
        Intent intent = new Intent(context, NotificationEntrance.class);
        intent.putExtra(extraKey, message);
        notify(context, message, intent);
    }

    public static void showNotification(PushMessageBean message, Bundle extras, Context context) {
        Intent intent = new Intent(context, NotificationEntrance.class);
        // Null extras leave the intent without data.
        if (extras != null) {
            intent.putExtras(extras);
        }
        notify(context, message, intent);
    }

    private static void notify(Context context, PushMessageBean message, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, so this can
            // run on every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        int id = notificationId(message);
        // Needed because the activity is started from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // FLAG_UPDATE_CURRENT with the same id replaces the extras of the earlier tap intent, so a
        // replaced notification opens the newest data.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, flags);

        // The title falls back to the system name, the ticker to the title, and the time to now
        // when the receive time is 0 or less.
        String title = TextUtils.isEmpty(message.getTitle()) ? message.getSysname() : message.getTitle();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getSmallIconId())
                .setContentTitle(title)
                .setContentText(message.getContent())
                .setTicker(TextUtils.isEmpty(message.getTicker()) ? title : message.getTicker())
                .setWhen(message.getReceiveTime() > 0 ? message.getReceiveTime() : System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        StatusBarNotificationConfig config = AccountManager.getNotificationConfig();
        int defaults = 0;
        // Without a config, both sound and vibration are on. On Android 8 and later the channel's
        // settings govern sound and vibration rather than these defaults.
        if (config == null || config.ring) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (config == null || config.vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);

        manager.notify(id, builder.build());
    }

    /**
     * One notification per message id; messages without one replace each other per system.
     */
    private static int notificationId(PushMessageBean message) {
        // The message id comes first, else the system key. Messages from the same system without
        // an id share one notification and replace each other, and with neither key the id is 0.
        String key = !TextUtils.isEmpty(message.getMsgid()) ? message.getMsgid() : message.getSyskey();
        return key == null ? 0 : key.hashCode();
    }
}
