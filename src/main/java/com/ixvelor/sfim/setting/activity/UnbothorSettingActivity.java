/*
 * Edits do-not-disturb: an on/off switch plus start and end times chosen with 24-hour
 * TimePickerDialogs. State is written in two places by hand: AppPreferences (setUnborher,
 * setBeginTime, setEndTime) and the fields of AccountManager.getNotificationConfig(), which is
 * passed to NIMClient after each change. Whether the mode is on is read from the depth flag of the
 * SettingStatusBean returned by defaultBackgroundSetting. That flag is re-read on every click, and
 * the time rows open a picker only while it is set.
 */
package com.ixvelor.sfim.setting.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.nimlib.sdk.NIMClient;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.setting.model.SettingStatusBean;

/**
 * 勿扰设置
 */
public class UnbothorSettingActivity extends TActionBarActivity implements View.OnClickListener {

    private ImageButton toggleButton;
    private TextView fromText;
    private TextView toText;
    private RelativeLayout fromItem;
    private RelativeLayout toItem;

    private SettingStatusBean settings;
    /**
     * Holds the last picked time as zero-padded HH:mm text. It is reset to empty each time the
     * start picker is opened.
     */
    private String fromTime;
    private String toTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbother);
        bindViews();
        setListeners();
        refreshViews();
        
    }

    private void bindViews() {
        toggleButton = (ImageButton) findViewById(R.id.unborther_btn);
        fromText = (TextView) findViewById(R.id.unborther_from);
        toText = (TextView) findViewById(R.id.unborther_to);
        fromItem = (RelativeLayout) findViewById(R.id.unborther_from_item);
        toItem = (RelativeLayout) findViewById(R.id.unborther_to_item);
    }

    private void setListeners() {
        toggleButton.setOnClickListener(this);
        fromItem.setOnClickListener(this);
        toItem.setOnClickListener(this);
    }

    /**
     * Missing times (null or empty) are filled with 21:00 and 09:00 in both the config and
     * AppPreferences before display, so the labels and pickers start from an HH:mm string.
     */
    private void refreshViews() {
        settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
        boolean bIsOpen = SettingStatusBean.isEnabledFlag(settings.getDepth());
        if (TextUtils.isEmpty(AccountManager.getNotificationConfig().downTimeBegin)){
            AccountManager.getNotificationConfig().downTimeBegin="21:00";
            AppPreferences.setBeginTime("21:00");
        }
        if (TextUtils.isEmpty(AccountManager.getNotificationConfig().downTimeEnd)){
            AccountManager.getNotificationConfig().downTimeEnd="09:00";
            AppPreferences.setEndTime("09:00");
        }
        if (bIsOpen)
            toggleButton.setBackgroundResource(R.drawable.ios_switch_on);
        else
            toggleButton.setBackgroundResource(R.drawable.ios_switch_off);
        fromText.setText(AccountManager.getNotificationConfig().downTimeBegin);
        toText.setText(AccountManager.getNotificationConfig().downTimeEnd);
    }

    @Override
    public void onClick(View v) {
        // Re-read on every click, so the switch and the early returns act on the current depth
        // flag rather than the one seen in refreshViews.
        settings = ChatBackgroundHelper.defaultBackgroundSetting(this);
        boolean bIsOpen = SettingStatusBean.isEnabledFlag(settings.getDepth());
        switch (v.getId()) {
            case R.id.unborther_btn:
                // Flips from the depth-derived state. Off becomes on (saves 1, downTimeToggle
                // true) and on becomes off (saves 0, false). Both branches then push the config
                // and record the analytics event.
                if (!bIsOpen) {
                    // open勿扰
                    toggleButton.setBackgroundResource(R.drawable.ios_switch_on);
                    AppPreferences.setUnborher(1);
                    AccountManager.getNotificationConfig().downTimeToggle=true;
                } else {
                    // 关闭勿扰
                    toggleButton.setBackgroundResource(R.drawable.ios_switch_off);
                    AppPreferences.setUnborher(0);
                    AccountManager.getNotificationConfig().downTimeToggle=false;
                }
                NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
                Analytics.onEvent("set_rmd_disturb_tap");
                break;
            case R.id.unborther_from_item:
                // Times can be edited only while do-not-disturb is on. Otherwise the click does
                // nothing.
                if (!bIsOpen)
                    return;
                fromTime = "";
                // Seeds the picker from the stored value. For example, "21:00" splits into "21"
                // and "00", so the dialog opens at 21:00.
                String[] arrs = AccountManager.getNotificationConfig().downTimeBegin.split(":");
                String hour = arrs[0] == null ? "21" : arrs[0].trim();
                String mim = arrs[1] == null ? "00" : arrs[1].trim();
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) { // 选择器监听获取时间
                        // Pads each part to two digits. Hour 7 and minute 5 give "07" and then
                        // "07:05". Hour 21 and minute 30 give "21:30".
                        fromTime = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                        fromTime = minute < 10 ? fromTime + ":0" + minute : fromTime + ":" + minute;
                        fromText.setText(fromTime);
                        // The picked time goes to the label, AppPreferences and the config, and
                        // the config is then pushed to NIMClient. Dismissing the dialog without
                        // setting a time calls none of this.
                        AppPreferences.setBeginTime(fromTime);
                        AccountManager.getNotificationConfig().downTimeBegin=fromTime;
                        NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
                    }
                }, Integer.valueOf(hour).intValue(), Integer.valueOf(mim).intValue(), true).show();
                break;
            case R.id.unborther_to_item:
                if (!bIsOpen)
                    return;
                toTime = "";
                // Mirrors the start row, but seeds from downTimeEnd and uses "09" as the hour
                // fallback.
                String[] toarrs = AccountManager.getNotificationConfig().downTimeEnd.split(":");
                String thour = toarrs[0] == null ? "09" : toarrs[0].trim();
                String tmim = toarrs[1] == null ? "00" : toarrs[1].trim();
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) { // 选择器监听获取时间
                        // Same two-digit padding as the start time. Hour 9 and minute 0 give
                        // "09:00".
                        toTime = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                        toTime = minute < 10 ? toTime + ":0" + minute : toTime + ":" + minute;
                        toText.setText(toTime);
                        // Saved with setEndTime and written to downTimeEnd, so the next click on
                        // this row reopens the picker at the chosen time.
                        AppPreferences.setEndTime(toTime);
                        AccountManager.getNotificationConfig().downTimeEnd=toTime;
                        NIMClient.updateStatusBarNotificationConfig(AccountManager.getNotificationConfig());
                    }
                }, Integer.valueOf(thour).intValue(), Integer.valueOf(tmim).intValue(), true).show();
                break;
        }
    }
}
