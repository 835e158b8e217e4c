/*
 * Main chat settings screen: it sets up the switches and rows that lead to the text-size,
 * chat-background and chat-picture screens. The switches cover playback through the receiver,
 * message records and keyword-to-task. Each switch reads its current value from storage and shows
 * it in initSwitchStates, then on click reads it again, writes the opposite value and updates its
 * icon, so the screen keeps no state that could go stale. A red tip on the picture row stays
 * visible until that row is opened once. onResume refreshes the text-size label.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.AppSettings;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.setting.model.CountLabelBean;
import com.ixvelor.sfim.utils.PreferenceUtil;

public class ChatSettingActivity extends TActionBarActivity implements View.OnClickListener {

    private TextView textSizeText;
    private CountLabelBean settingModel;
    private ImageButton receiverButton;
    private ImageButton recordButton;
    private ImageButton capacityButton;
    /**
     * Stored in the settings file as "open" or "close". It is empty before the switch is first
     * used.
     */
    private String keywordToTask;
    private RelativeLayout textSizeItem;
    private RelativeLayout backgroundItem;
    private RelativeLayout picItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);

        initViews();
        setClickListeners();

        initSwitchStates();
    }

    private void initViews() {
        receiverButton = (ImageButton) findViewById(R.id.chat_setting_receiver_btn);
        recordButton = (ImageButton) findViewById(R.id.chat_setting_record_btn);

        textSizeItem = (RelativeLayout) findViewById(R.id.chat_setting_text_size_item);
        backgroundItem = (RelativeLayout) findViewById(R.id.chat_setting_background_item);
        capacityButton = (ImageButton) findViewById(R.id.chat_setting_capacity_btn);
        textSizeText = (TextView) findViewById(R.id.chat_setting_text_size);
        picItem = (RelativeLayout) findViewById(R.id.chat_setting_pic);
        chatPicTip = (ImageView) findViewById(R.id.iv_chat_pic_tip);

        // The tip shows while the "chat_pic_setting_unread" key is empty. Any stored value hides
        // it; onClick stores "on".
        if (TextUtils.isEmpty(PreferenceUtil.getString(this, AppPreferences.getSettingFileName(),
                "chat_pic_setting_unread"))) {
            chatPicTip.setVisibility(View.VISIBLE);
        } else {
            chatPicTip.setVisibility(View.GONE);
        }
    }

    private ImageView chatPicTip;

    private void setClickListeners() {
        receiverButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        textSizeItem.setOnClickListener(this);
        capacityButton.setOnClickListener(this);
        backgroundItem.setOnClickListener(this);
        picItem.setOnClickListener(this);
    }

    /**
     * Has to run after initViews, because it sets backgrounds on the buttons found there.
     */
    private void initSwitchStates() {
        keywordToTask = PreferenceUtil.getString(this, AppPreferences.getSettingFileName(), "keywordToTask");
        settingModel = ChatBackgroundHelper.defaultFontSetting(this);
        // 初始化扬声器状态
        if (PrefsStore.getInstance().getStreamType(AudioManager.STREAM_MUSIC) == AudioManager.STREAM_VOICE_CALL) {
            receiverButton.setBackgroundResource(R.drawable.ios_switch_on);
        } else {
            receiverButton.setBackgroundResource(R.drawable.ios_switch_off);
        }
        // 初始化消息记录的状态
        if (settingModel.getCount() == 1) {
            recordButton.setBackgroundResource(R.drawable.ios_switch_on);
        } else {
            recordButton.setBackgroundResource(R.drawable.ios_switch_off);
        }
        // 初始化任务查询的状态
        if (!TextUtils.isEmpty(keywordToTask) && !TextUtils.equals("open", keywordToTask)) {
            capacityButton.setBackgroundResource(R.drawable.ios_switch_off);
        } else {
            capacityButton.setBackgroundResource(R.drawable.ios_switch_on);
        }
        refreshTextSize();
    }

    private void refreshTextSize() {
        settingModel = ChatBackgroundHelper.defaultFontSetting(this);
        textSizeText.setText(settingModel.getLabel());
    }

    @Override
    public void onClick(View v) {
        // The model is reloaded on every click, so the record branch tests the stored count rather
        // than the one loaded in onCreate.
        settingModel = ChatBackgroundHelper.defaultFontSetting(this);
        switch (v.getId()) {
            case R.id.chat_setting_receiver_btn:
                // Only STREAM_MUSIC switches to the receiver. Any other stored type, voice call
                // included, goes back to STREAM_MUSIC, so each tap alternates between the two.
                if (PrefsStore.getInstance().getStreamType(AudioManager.STREAM_MUSIC) == AudioManager.STREAM_MUSIC) {
                    receiverButton.setBackgroundResource(R.drawable.ios_switch_on);
                    PrefsStore.getInstance().setStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    receiverButton.setBackgroundResource(R.drawable.ios_switch_off);
                    PrefsStore.getInstance().setStreamType(AudioManager.STREAM_MUSIC);
                }
                break;
            case R.id.chat_setting_record_btn:
                // A count of 0 turns records on with 1. Any other count writes 0, matching the
                // init rule in which only 1 shows on.
                if (settingModel.getCount() == 0) {
                    recordButton.setBackgroundResource(R.drawable.ios_switch_on);
                    AppPreferences.setRecord(1);
                } else {
                    recordButton.setBackgroundResource(R.drawable.ios_switch_off);
                    AppPreferences.setRecord(0);
                }
                break;
            case R.id.chat_setting_capacity_btn:
                keywordToTask = PreferenceUtil.getString(this, AppPreferences.getSettingFileName(), "keywordToTask");
                // Only a stored "close" reopens the feature. Empty or "open" writes "close", so
                // the first tap on the switch, which shows on by default, turns it off.
                // AppSettings.setEnabled is kept in step with the preference.
                if (!TextUtils.isEmpty(keywordToTask) && TextUtils.equals("close", keywordToTask)) {
                    capacityButton.setBackgroundResource(R.drawable.ios_switch_on);
                    PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), "keywordToTask", "open");
                    AppSettings.setEnabled(true);
                } else {
                    capacityButton.setBackgroundResource(R.drawable.ios_switch_off);
                    PreferenceUtil.putString(this, AppPreferences.getSettingFileName(), "keywordToTask", "close");
                    AppSettings.setEnabled(false);
                }
                break;

            case R.id.chat_setting_text_size_item:
                startActivity(new Intent(this, TextSizeSettingActivity.class));
                break;
            case R.id.chat_setting_background_item:
                startActivity(new Intent(this, ChatBackgroundSettingActivity.class));
                break;

            case R.id.chat_setting_pic:
                startActivity(new Intent(this, ChatPicSettingActivity.class));
                // The picture screen is started first. Its tip is marked as read on the first
                // visit only, and later visits skip the write because the tip is already gone.
                if (chatPicTip.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.putString(this, AppPreferences.getSettingFileName(),
                            "chat_pic_setting_unread", "on");
                    chatPicTip.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // This re-reads the font setting each time the screen returns, for example from the
        // text-size screen that onClick opens, so the label shows the newest choice.
        refreshTextSize();
        super.onResume();
    }
}
