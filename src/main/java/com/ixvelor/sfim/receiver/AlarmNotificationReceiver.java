/*
 * Checks the broadcast's action and reads the stored daily content from AppPreferences. It wraps
 * that content in a PushMessageBean, which PushNotifier turns into a notification.
 */
package com.ixvelor.sfim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.utils.PushNotifier;

/**
 * Receives the daily alarm MainActivity sets (between 9:00 and 21:00) and reminds the user of the
 * stored daily pending tasks with a status-bar notification; nothing is shown when none is stored.
 */
public class AlarmNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The expected action is prefixed with this app's package name; a broadcast with any other
        // action is ignored.
        if (!(context.getPackageName() + ".ACTION.ALARMNOTIFICATION").equals(intent.getAction())) {
            return;
        }
        String content = AppPreferences.getTaskDailyContent(null);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        PushMessageBean message = new PushMessageBean();
        message.setSyskey("daily_pending");
        message.setTitle(context.getString(R.string.daily_pending));
        message.setContent(content);
        // Stamped with the moment the alarm fires, not when the content was stored.
        message.setReceiveTime(System.currentTimeMillis());
        // The cast fixes the declared type of the null extras argument.
        PushNotifier.showNotification(message, (Bundle) null, context);
    }
}
