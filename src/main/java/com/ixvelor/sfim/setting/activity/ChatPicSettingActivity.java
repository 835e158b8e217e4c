/*
 * Lets the user choose how chat pictures are shown: adapted to the screen, or at original size.
 * The choice is read from the key "chatSetting" in the app's settings file before the views are
 * set up. Each row click rewrites that key as "on" or "off", updates both checkmarks and logs an
 * analytics event.
 */
package com.ixvelor.sfim.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;

public class ChatPicSettingActivity extends TActionBarActivity implements View.OnClickListener {

    private ImageView selfAdaptionButton;

    private ImageView originButton;

    private FrameLayout originLayout;

    private FrameLayout selfAdaptionLayout;

    /**
     * In memory this holds the stored value: null or empty before any choice, "on" for
     * self-adaption and "off" for original.
     */
    private String picSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_pic_setting_layout);
        // The setting must be loaded before initViews, because initViews picks the checked row
        // from it.
        loadPicSetting();
        initViews();
    }

    private void loadPicSetting() {
        picSetting = PreferenceUtil.getString(this, AppPreferences.getSettingFileName(), "chatSetting");
    }

    private void initViews() {
        selfAdaptionButton = (ImageView) findViewById(R.id.chat_pic_self_adaption_btn);
        originButton = (ImageView) findViewById(R.id.chat_pic_origin_btn);
        selfAdaptionLayout = (FrameLayout) findViewById(R.id.chat_pic_self_adaption_fl);
        originLayout = (FrameLayout) findViewById(R.id.chat_pic_origin_fl);
        selfAdaptionLayout.setOnClickListener(this);
        originLayout.setOnClickListener(this);
        // With no stored value, self-adaption is shown as the default.
        if (TextUtils.isEmpty(picSetting)) {
            selfAdaptionButton.setImageResource(R.drawable.g_checkbox_checked_green);
            originButton.setImageResource(R.drawable.g_checkbox_unchecked);
        } else {
            // Only the exact string "off" selects the original row. Any other non-empty value,
            // "on" included, shows self-adaption as checked.
            if (TextUtils.equals("off", picSetting)) {
                selfAdaptionButton.setImageResource(R.drawable.g_checkbox_unchecked);
                originButton.setImageResource(R.drawable.g_checkbox_checked_green);
            } else {
                selfAdaptionButton.setImageResource(R.drawable.g_checkbox_checked_green);
                originButton.setImageResource(R.drawable.g_checkbox_unchecked);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_pic_self_adaption_fl:
                selfAdaptionButton.setImageResource(R.drawable.g_checkbox_checked_green);
                originButton.setImageResource(R.drawable.g_checkbox_unchecked);
                // The value is saved at once, so no save step is needed when leaving the screen.
                // Clicking the row that is already checked writes the same value again and still
                // logs an event.
                picSetting = "on";
                PreferenceUtil.putString(this, AppPreferences.getSettingFileName(),
                        "chatSetting", picSetting);
                Analytics.onEventParam("picmsg_setup_view", "type", "adaptable");
                break;
            case R.id.chat_pic_origin_fl:
                // Here the field is set before the icons are changed, unlike the branch above. The
                // order has no effect, because the preference write comes after both.
                picSetting = "off";
                selfAdaptionButton.setImageResource(R.drawable.g_checkbox_unchecked);
                originButton.setImageResource(R.drawable.g_checkbox_checked_green);
                PreferenceUtil.putString(this, AppPreferences.getSettingFileName(),
                        "chatSetting", picSetting);
                Analytics.onEventParam("picmsg_setup_view", "type", "original_pic");
                break;
        }
    }
}
