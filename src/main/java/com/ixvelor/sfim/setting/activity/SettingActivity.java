/*
 * Runs the top-level settings screen. Each row tap opens a sub-screen, and onResume shows unread
 * dots for the pattern and chat rows based on preference keys. The bottom button clears the stored
 * meeting room address, sets the image source preference to "0" and relaunches MainActivity.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.commoncontact.contactlist.ContactManager;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.setting.fragment.PrivacyFragment;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
public class SettingActivity extends TActionBarActivity implements View.OnClickListener {
	private TextView remindText,scheduleItem,clearCacheItem,helpItem,aboutItem;
	private LinearLayout accountItem;
	private LinearLayout privacyItem;
	private LinearLayout chatItem;
	private LinearLayout patternItem;
	private ImageView patternUnreadTip;
	private ImageView chatUnreadTip;
	
	private List<Object> beanLs = new ArrayList<Object>();
	private final int requestCode = 500;
	private String appPackage = "com.ixvelor.sfim";
	private BuddyDao configManager = BuddyDao.getInstance();
	private ContactManager contactManager = ContactManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_list);
		findViews();
		bindClickListeners();

		// Clears the address and resets the image source before relaunching, so the relaunched
		// MainActivity sees the updated values.
		Button logoutButton = (Button) findViewById(R.id.set_list_btn);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMeetingRoomAddress();//清除会议室地址
				AppPreferences.setImgSrc("0");
				MainActivity.relaunch(SettingActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		// Refreshing on every resume means the dots reflect changes made in sub-screens.
		super.onResume();
		//更改显示图标
		refreshUnreadTips();
	}
	/**
	 * 更新模式选中提示框显示状态
	 */
	private void refreshUnreadTips() {
		String settingFileName=AppPreferences.getSettingFileName();
		// The pattern dot shows only when the key is absent (null). The chat check below uses
		// isEmpty, so an absent or empty value shows that dot.
		if (PreferenceUtil.getString(SettingActivity.this, settingFileName, "pattern_setting_unread") == null) {
			patternUnreadTip.setVisibility(View.VISIBLE); 
		} else {
			patternUnreadTip.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(PreferenceUtil.getString(SettingActivity.this, settingFileName, "chat_pic_setting_unread"))
				) {
			chatUnreadTip.setVisibility(View.VISIBLE); 
		} else {
			chatUnreadTip.setVisibility(View.GONE);
		}
	}

	private void bindClickListeners() {
		remindText.setOnClickListener(this);
		chatItem.setOnClickListener(this);
		privacyItem.setOnClickListener(this);
		accountItem.setOnClickListener(this);
		scheduleItem.setOnClickListener(this);
		clearCacheItem.setOnClickListener(this);
		helpItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		patternItem.setOnClickListener(this);
	}

	/**
	 * 找到各控件
	 */
	private void findViews() {
		remindText = (TextView) findViewById(R.id.setting_remind);
		chatItem=(LinearLayout) findViewById(R.id.ll_setting_chat);
		accountItem = (LinearLayout) findViewById(R.id.account_and_safety);
		privacyItem = (LinearLayout) findViewById(R.id.privacy_layout);
		scheduleItem = (TextView) findViewById(R.id.setting_schedule);
		clearCacheItem = (TextView) findViewById(R.id.setting_clear_cache);
		helpItem = (TextView) findViewById(R.id.setting_help_and_feedback);
		aboutItem = (TextView) findViewById(R.id.setting_about_sfim);
		patternItem = (LinearLayout) findViewById(R.id.ll_setting_pattern);
		// The pattern row is hidden as soon as it is found, and nothing in this class makes it
		// visible again.
		patternItem.setVisibility(View.GONE);
		patternUnreadTip = (ImageView) findViewById(R.id.iv_pattern_unread_tip);
		chatUnreadTip = (ImageView) findViewById(R.id.iv_chat_tip);
	}
	
	private void clearMeetingRoomAddress() {
		String settingFileName=AppPreferences.getSettingFileName();
		// Stores an empty string rather than removing the key.
		PreferenceUtil.putString(SettingActivity.this, settingFileName, "MEETING_ROOM_ADDR", "");		
	}
	private void markPatternRead() {
		String settingFileName=AppPreferences.getSettingFileName();
		// Any non-null value hides the pattern dot on later resumes, and "1" is the value stored.
		PreferenceUtil.putString(SettingActivity.this, settingFileName, "pattern_setting_unread", "1");
		patternUnreadTip.setVisibility(View.GONE);
		LoadingDialog.show(SettingActivity.this, getString(R.string.loading));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_chat:
			Intent intent1=new Intent(SettingActivity.this,ChatSettingActivity.class);
			startActivity(intent1);
			Analytics.onEvent("chat_set_view");
			break;
		case R.id.setting_remind:
			Intent intent = new Intent(SettingActivity.this, SettingRemindActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_schedule:
			ScheduleSettingActivity.start(this);
			break;
		case R.id.privacy_layout:  //隐私
			GenericFragmnetActivity.startFromContext(this, PrivacyFragment.class, null);
			break;
		case R.id.account_and_safety:
			AccountAndSafetyActivity.start(this);
			break;
		case R.id.setting_help_and_feedback: //帮助与反馈
			// The help page address is the current operator's base address plus a fixed path, and
			// it is passed to the web view under "loadurl".
			String loadHoneyBaseUrl = CurrentOperatorHolder.current.getHoneyBase() + "/static-mconsole/report/index.html";
			Intent i = new Intent();
			i.setClass(this, HelpAndFeedbackWebViewActivity.class);
			i.putExtra("loadurl", loadHoneyBaseUrl);
			startActivity(i);
			break;
		case R.id.setting_clear_cache:
			startActivity(new Intent(SettingActivity.this, ClearCacheActivity.class));
			Analytics.onEvent("cleaning_view");
			break;
		case R.id.setting_about_sfim://关于
			startActivity(new Intent(SettingActivity.this,UpdateVersionActivity.class));
			break;
		case R.id.ll_setting_pattern:
			markPatternRead();
			break;
		
		default:
			break;

		}
	}



	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

}
