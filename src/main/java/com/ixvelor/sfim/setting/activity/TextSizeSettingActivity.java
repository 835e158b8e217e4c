/*
 * Lets the user pick one of four chat text sizes by tapping a row, which then shows a check icon.
 * At start, the current choice is marked by comparing the label of the CountLabelBean from
 * ChatBackgroundHelper.defaultFontSetting with the localized small, standard, large and
 * extra_large strings. Each tap clears all four icons, checks the tapped row and saves that row's
 * localized string through AppPreferences.setTextSize. Sizes are therefore handled as display
 * label strings, not numbers.
 */
package com.ixvelor.sfim.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.setting.model.CountLabelBean;

/**
 * 字体大小设置
 */
public class TextSizeSettingActivity extends TActionBarActivity implements View.OnClickListener {

    private RelativeLayout smallItem;
    private RelativeLayout mediumItem;
    private RelativeLayout bigItem;
    private RelativeLayout superItem;
    private ImageView smallIcon;
    private ImageView mediumIcon;
    private ImageView bigIcon;
    private ImageView superIcon;

    /**
     * Read once, in refreshSelection. Taps save through AppPreferences and do not update this
     * field.
     */
    private CountLabelBean textSizeSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size_setting);
        bindViews();
        setListeners();
        refreshSelection();

    }

    private void bindViews() {
        smallItem = (RelativeLayout) findViewById(R.id.text_size_setting_small_item);
        mediumItem = (RelativeLayout) findViewById(R.id.text_size_setting_medium_item);
        bigItem = (RelativeLayout) findViewById(R.id.text_size_setting_big_item);
        superItem = (RelativeLayout) findViewById(R.id.text_size_setting_super_item);
        smallIcon = (ImageView) findViewById(R.id.text_size_setting_small);
        mediumIcon = (ImageView) findViewById(R.id.text_size_setting_medium);
        bigIcon = (ImageView) findViewById(R.id.text_size_setting_big);
        superIcon = (ImageView) findViewById(R.id.text_size_setting_super);
    }

    private void setListeners() {
        smallItem.setOnClickListener(this);
        mediumItem.setOnClickListener(this);
        bigItem.setOnClickListener(this);
        superItem.setOnClickListener(this);
    }

    /**
     * Matching is by string equality against the localized strings. A label equal to none of the
     * four leaves every icon unchecked.
     */
    private void refreshSelection() {
        textSizeSetting = ChatBackgroundHelper.defaultFontSetting(this);
        if (textSizeSetting.getLabel().equals(getResources().getString(R.string.small)))
            smallIcon.setImageResource(R.drawable.ask_checkbox_checked);
        if (textSizeSetting.getLabel().equals(getResources().getString(R.string.standard)))
            mediumIcon.setImageResource(R.drawable.ask_checkbox_checked);
        if (textSizeSetting.getLabel().equals(getResources().getString(R.string.large)))
            bigIcon.setImageResource(R.drawable.ask_checkbox_checked);
        if (textSizeSetting.getLabel().equals(getResources().getString(R.string.extra_large)))
            superIcon.setImageResource(R.drawable.ask_checkbox_checked);
    }

    /**
     * Setting resource id 0 removes each ImageView's image, which blanks the check mark.
     */
    private void clearSelection() {
        smallIcon.setImageResource(0);
        mediumIcon.setImageResource(0);
        bigIcon.setImageResource(0);
        superIcon.setImageResource(0);
    }

    /**
     * Stores the given string unchanged, with no check that it is one of the four labels.
     */
    public void saveTextSize(String type) {
        AppPreferences.setTextSize(type);
    }

    @Override
    public void onClick(View v) {
        // Clearing before the switch keeps a single check mark among the four rows, because every
        // listened view has a matching case.
        clearSelection();
        switch (v.getId()) {
            case R.id.text_size_setting_small_item:
                smallIcon.setImageResource(R.drawable.ask_checkbox_checked);
                saveTextSize(getResources().getString(R.string.small));
                break;
            case R.id.text_size_setting_medium_item:
                mediumIcon.setImageResource(R.drawable.ask_checkbox_checked);
                saveTextSize(getResources().getString(R.string.standard));
                break;
            case R.id.text_size_setting_big_item:
                bigIcon.setImageResource(R.drawable.ask_checkbox_checked);
                saveTextSize(getResources().getString(R.string.large));
                break;
            case R.id.text_size_setting_super_item:
                superIcon.setImageResource(R.drawable.ask_checkbox_checked);
                saveTextSize(getResources().getString(R.string.extra_large));
                break;
        }

    }
}
