/*
 * Shows and edits the message reminder switches: message notification as a whole, sound, vibration
 * and message detail, plus a do-not-disturb summary row that opens its own screen. Each toggle
 * method does two jobs. With update false it only paints the switch from a freshly read
 * SettingStatusBean. With update true it inverts that flag, saves 1 or 0 to AppPreferences and
 * passes the change to the NIM SDK. onCreate binds views, wires listeners and paints every switch,
 * and onResume repaints the do-not-disturb text.
 */
package com.ixvelor.sfim.setting.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.notification.activity.NotificationReceiveSettingActivity;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.setting.model.SettingStatusBean;
import com.ixvelor.sfim.setting.placeholder.SettingPlaceholder;

import de.greenrobot.event.EventBus;

import evvirel.commons.util.Logger2;

/**
 * One listener instance serves every switch and row, and onClick dispatches on the view id.
 */
public class SettingRemindActivity extends TActionBarActivity implements View.OnClickListener{

    private ImageButton msgToggle;
    private ImageButton soundToggle;
    private ImageButton shockToggle;
    private TextView unBotherText;
    private RelativeLayout unBotherItem;
    private ImageButton showDetailToggle;
    private LinearLayout allItemLayout;

    /**
     * Snapshot of the reminder flags. Every method that reads it first reassigns it from
     * defaultBackgroundSetting, so no value is relied on between calls.
     */
    private SettingStatusBean settings;
    private TextView notificationReceiveText;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Repaints the do-not-disturb summary, since UnbothorSettingActivity may have changed that
        // state while this screen was paused.
        updateUnBotherText();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_remind);
        // Order matters here. Views must be bound before listeners are attached and before
        // refreshAllSwitches paints them, or those calls would hit null fields.
        bindViews();
        setListeners();
        refreshAllSwitches();

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        msgToggle = (ImageButton) findViewById(R.id.remind_msg_toggle);
        soundToggle = (ImageButton) findViewById(R.id.remind_sound);
        shockToggle = (ImageButton) findViewById(R.id.remind_shock);
        unBotherText = (TextView) findViewById(R.id.remind_unBother);
        unBotherItem = (RelativeLayout) findViewById(R.id.remind_unBother_item);
        showDetailToggle = (ImageButton) findViewById(R.id.remind_showDetail);
        allItemLayout = (LinearLayout) findViewById(R.id.remind_all_item);
        settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
        notificationReceiveText=(TextView)findViewById(R.id.tv_notification_receive_setting);
    }

    private void setListeners() {
        msgToggle.setOnClickListener(this);
        shockToggle.setOnClickListener(this);
        soundToggle.setOnClickListener(this);
        showDetailToggle.setOnClickListener(this);
        unBotherItem.setOnClickListener(this);
        allItemLayout.setOnClickListener(this);
        notificationReceiveText.setOnClickListener(this);
    }

    /**
     * Passes false to every toggle, so this only paints the current state and saves nothing.
     */
    private void refreshAllSwitches() {
        // msg notification
        toggleMsgNotification(false);

        // sound
        toggleSound(false);

        // shock
        toggleShock(false);

        // show detail
        toggleShowDetail(false);

        updateUnBotherText();
    }

    /**
     * Example: the level flag is on and the user taps. bIsOpen becomes false, so the switch goes
     * off and the item block becomes INVISIBLE, which keeps its layout space. Then 0 is saved, NIM
     * notifications are switched off and a placeholder event is posted.
     */
    private void toggleMsgNotification(boolean update) {
        try {
            settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
            boolean bIsOpen = update ? !SettingStatusBean.isEnabledFlag(settings.getLevel()) : SettingStatusBean.isEnabledFlag(settings.getLevel());// 点击的时候要去取反
            SettingPlaceholder settingPlaceholder = new SettingPlaceholder();

            if (bIsOpen) {// 开启
                msgToggle.setBackgroundResource(R.drawable.ios_switch_on);
                // The dependent reminder rows are shown only while message notification is on.
                allItemLayout.setVisibility(View.VISIBLE);
                if (update) {
                    AppPreferences.setMsgToggle(1);
                    NIMClient.toggleNotification(true);
                    // The event comes from the no-argument constructor and carries no value from
                    // here. It only tells default-bus subscribers that the setting changed.
                    EventBus.getDefault().post(settingPlaceholder);
                }
            } else {// 关闭
                msgToggle.setBackgroundResource(R.drawable.ios_switch_off);
                allItemLayout.setVisibility(View.INVISIBLE);
                if (update) {
                    AppPreferences.setMsgToggle(0);
                    NIMClient.toggleNotification(false);
                    EventBus.getDefault().post(settingPlaceholder);
                }
            }
        } catch (Exception e) {
            // Failures while reading settings or calling the SDK are logged and swallowed, so a
            // tap on this switch does not throw out of onClick.
            Logger2.error(SettingRemindActivity.class, "setting errer.", e);
        }

    }

    private void updateUnBotherText() {
        settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
        // The depth flag decides between the title/subtitle pair, joined by " - ", and the not_set
        // placeholder string.
        if (SettingStatusBean.isEnabledFlag(settings.getDepth()))
            unBotherText.setText(settings.getTitle() + " - " + settings.getSubtitle());
        else
            unBotherText.setText(getResources().getString(R.string.not_set));
    }
    @Override
    public void onClick(View v) {
        // Only the message switch and the receive-settings row record analytics events. The
        // do-not-disturb row starts UnbothorSettingActivity without asking for a result.
        switch (v.getId()) {
            case R.id.remind_msg_toggle:
                toggleMsgNotification(true);
                Analytics.onEvent("set_rmd_msg_tap");
                break;

            case R.id.remind_sound:
                toggleSound(true);
                break;

            case R.id.remind_shock:
                toggleShock(true);
                break;

            case R.id.remind_showDetail:
                toggleShowDetail(true);
                break;

            case R.id.remind_unBother_item:
                Intent unBothorIntent = new Intent(this, UnbothorSettingActivity.class);
                startActivity(unBothorIntent);
                break;
            case R.id.tv_notification_receive_setting:
                Analytics.onEventParam("rx_settings_view", "src", "setting_receive");
                NotificationReceiveSettingActivity.start(this);
                break;
        }
    }
    /**
     * Follows the same pattern on the count flag. A tap inverts it, saves 1 or 0 through setSound,
     * sets ring on the notification config and hands that config to NIMClient.
     */
    private void toggleSound(boolean update) {
        try {
            settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
            boolean bIsOpen = update ? !SettingStatusBean.isEnabledFlag(settings.getCount()) : SettingStatusBean.isEnabledFlag(settings.getCount());// 是否开启
            if (bIsOpen) {// 开启
                soundToggle.setBackgroundResource(R.drawable.ios_switch_on);
                if (update) {
                    AppPreferences.setSound(1);
                    AccountManager.getNotificationConfig().ring=true;
                    NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
                }
            } else {
                soundToggle.setBackgroundResource(R.drawable.ios_switch_off);
                if (update) {
                    AppPreferences.setSound(0);
                    AccountManager.getNotificationConfig().ring=false;
                    NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
                }
            }
        } catch (Exception e) {
            Logger2.error(SettingRemindActivity.class, "set sound errer.", e);
        }
    }

    /**
     * The vibration counterpart, keyed on the rank flag, writes the vibrate field of the
     * notification config.
     */
    private void toggleShock(boolean update) {
        try {
            settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
            boolean bIsOpen = update ? !SettingStatusBean.isEnabledFlag(settings.getRank()) : SettingStatusBean.isEnabledFlag(settings.getRank());// 是否开启
            if (bIsOpen) {// 开启
                shockToggle.setBackgroundResource(R.drawable.ios_switch_on);
                if (update) {
                    AppPreferences.setShock(1);
                    AccountManager.getNotificationConfig().vibrate=true;
                    NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
                }
            } else {
                shockToggle.setBackgroundResource(R.drawable.ios_switch_off);
                if (update) {
                    AppPreferences.setShock(0);
                    AccountManager.getNotificationConfig().vibrate=false;
                    NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
                }
            }
        } catch (Exception e) {
            Logger2.error(SettingRemindActivity.class, "set shock errer.", e);
        }
    }

    /**
     * This toggle has no try/catch, unlike the others, so an exception here propagates to the
     * click handler. When switched on it sets hideContent to false, so notifications show details.
     */
    private void toggleShowDetail(boolean update) {
        // The flag is read fresh on each call, so a tap inverts the extra flag as it is currently
        // returned rather than a cached value.
        settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
        boolean bIsOpen = update ? !SettingStatusBean.isEnabledFlag(settings.getExtra()) : SettingStatusBean.isEnabledFlag(settings.getExtra());// 点击的时候要去取反
        if (bIsOpen) {// 开启
            showDetailToggle.setBackgroundResource(R.drawable.ios_switch_on);
            if (update) {
                AppPreferences.setShowDetail(1);
                AccountManager.getNotificationConfig().hideContent=false;
                NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
            }
        } else {
            // Off saves 0 through setShowDetail and sets hideContent to true, so the saved flag
            // and the config field are always opposite.
            showDetailToggle.setBackgroundResource(R.drawable.ios_switch_off);
            if (update) {
                AppPreferences.setShowDetail(0);
                AccountManager.getNotificationConfig().hideContent=true;
                NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
            }
        }
    }
}
