/*
 * Runs the meeting settings screen, which has a reminder on/off switch with a lead-time choice and
 * a grid of authorized members. onCreate reads the reminder state from the preferences file of the
 * current setting file name. The switch and the picker then change it only in memory, and onPause
 * writes it back and passes the effective time to MeetingNotifier if either value changed. Member
 * changes run as tasks started for load, add and delete, and the results come back as EventBus
 * events handled on the main thread. Each handler dismisses the loading dialog, edits the shared
 * members list and refreshes the adapter and the layout.
 */
package com.ixvelor.sfim.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.AddMembersEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MemberRemoveEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MemberLoadEvent;
import com.ixvelor.sfim.common.task.ContextOnlyTask;
import com.ixvelor.sfim.common.task.SingleValueTask;
import com.ixvelor.sfim.common.task.StringListLoadTask;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.calendar.MeetingNotifier;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.meeting.item.AuthorizeItem;
import com.ixvelor.sfim.meeting.model.AttendeeItem;
import com.ixvelor.sfim.meeting.ui.MeetingPickerDialog;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 会议设置界面
 */
public class ScheduleSettingActivity extends TActionBarActivity
		implements View.OnClickListener, HolderProvider, AuthorizeItem.OnAuthorizeClickListener,
		TeamMemberAdapter.OnAddClickListener, TeamMemberAdapter.OnDeleteListener {

	private String tag = this.getClass().getSimpleName();

	private ImageButton remindSwitch;// 会议提醒开关
	private TextView remindTimeText;// 会议提醒时间

	private TextView addPeopleButton;
	private LinearLayout authorizeHintLayout;// 授权说明布局
	private TextView authorizeTitle;
	private TeamInfoGridView memberGrid;

	private RelativeLayout remindLayout;
	private RelativeLayout remindTipsLayout;

	/** 添加时间提醒列表 */
	public static final String[] REMIND_TIME_VALUES = { "-1", "5", "15", "60",
			"1440", "2880" };

	/**
	 * "1" means reminders are on; any other value, including null when nothing was ever saved, is
	 * treated as off.
	 */
	private String remindEnabled;
	/**
	 * Holds an entry of REMIND_TIME_VALUES or null, and is saved as it stands in onPause.
	 */
	private String remindTime;

	/**
	 * Preferences file name that scopes both reminder keys, so each setting file keeps its own
	 * reminder values.
	 */
	private String currentUserId;

	/**
	 * The adapter shares this same list, so every change must be followed by notifyDataSetChanged.
	 * Real members have type "0". After a load, the list ends with two placeholder entries of type
	 * "1" and "2" with a null accid.
	 */
	private List<AttendeeItem> members;
	private TeamMemberAdapter memberAdapter;

	public static void start(Context context) {
		Intent intent = new Intent(context, ScheduleSettingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 查询会议提醒时间所对应的角标
	 */
	public static int findTimeIndex(String time, String[] timeValues) {
		// Scans the whole array without breaking, so the last match wins, and returns -1 when
		// there is none. time must be non-null because equals is called on it. For example, "15"
		// gives 2.
		int index = -1;
		for (int i = 0; i < timeValues.length; i++) {
			String t = timeValues[i];
			if (time.equals(t)) {
				index = i;
			}
		}
		return index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_setting);
		// Must be set before loadRemindSettings, which uses it as the preferences file name.
		currentUserId = AppPreferences.getSettingFileName();
		findViews();
		initByFeatureSate();

		members = new ArrayList<>();
		// The activity serves the adapter as its holder provider and as its add and delete
		// listener.
		memberAdapter = new TeamMemberAdapter(this, members, this, this, this);
		memberAdapter.setContactSelectListener(this);
		memberGrid.setAdapter(memberAdapter);
		bindClickListeners();
		loadRemindSettings();
		// Registering before loadSchedule means the subscriber is in place before the load task
		// can post its result.
		EventBus.getDefault().register(this);
		loadSchedule();
	}

	private void bindClickListeners() {

		remindSwitch.setOnClickListener(this);
		remindTimeText.setOnClickListener(this);

		addPeopleButton.setOnClickListener(this);
		authorizeTitle.setOnClickListener(this);

		// A touch outside any grid item leaves delete mode by switching the adapter back to
		// NORMAL. Returning true consumes the touch.
		memberGrid.setOnTouchInvalidPositionListener(
				new TeamInfoGridView.OnInvalidPositionTouchListener() {
					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						memberAdapter.setMode(TeamMemberAdapter.Mode.NORMAL);
						memberAdapter.notifyDataSetChanged();
						return true;
					}
				});
	}

	/**
	 * 加载设置页面
	 */
	private void loadSchedule() {
		// The MemberLoadEvent handler dismisses this dialog on every path it takes.
		LoadingDialog.show(this, getString(R.string.loading), false);
		new ContextOnlyTask(this).execute();
	}

	/**
	 * 从配置中读取会议提醒设置
	 */
	private void loadRemindSettings() {
		remindEnabled = PreferenceUtil.getString(this, currentUserId,
				"meeting_remind");
		remindTime = PreferenceUtil.getString(this, currentUserId,
				"meeting_remind_time");

		// false selects the initial-display branch, which shows no confirm dialog and sends no
		// analytics.
		updateRemindSwitch(false);
	}

	private void findViews() {
		remindSwitch = (ImageButton) findViewById(R.id.remind_meeting);
		remindTimeText = (TextView) findViewById(R.id.meeting_remind_time);
		addPeopleButton = (TextView) findViewById(R.id.schedule_authorize_add_people);
		authorizeHintLayout = (LinearLayout) findViewById(R.id.schedule_authorize_hint_layout);
		authorizeTitle = (TextView) findViewById(R.id.schedule_authorize_title);
		memberGrid = (TeamInfoGridView) findViewById(R.id.meeting_schedule_setting_grid);

		remindLayout = (RelativeLayout) findViewById(R.id.remind_layout);
		remindTipsLayout = (RelativeLayout) findViewById(R.id.remind_tips_layout);
	}

	/**
	 * Null-aware equality: two nulls are equal, and one null against a value is not.
	 */
	private boolean isSameString(String str1, String str2) {
		if (str1 == null && str2 == null)
			return true;
		if (str1 != null && str2 != null)
			return str1.equals(str2);
		return false;
	}

	/**
	 * 根据功能状态来判断是哪些设置需要显示
	 */
	private void initByFeatureSate() {
		AppManager manager = AppManager.getInstance();

		// When the calendar feature is off, the whole reminder section is hidden, and
		// updateRemindSwitch returns early as well.
		if (manager.isEnabled("calendar")) {
			remindLayout.setVisibility(View.VISIBLE);
			remindTipsLayout.setVisibility(View.VISIBLE);

			remindTimeText.setVisibility(View.VISIBLE);
		} else {
			remindLayout.setVisibility(View.GONE);
			remindTimeText.setVisibility(View.GONE);
			remindTipsLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * 更新会议提醒开关
	 * 
	 * @param isClick
	 *            true用户点击更改
	 */
	private void updateRemindSwitch(boolean isClick) {
		// With the calendar feature off, the switch is never redrawn and remindEnabled keeps the
		// value read from preferences.
		if (!AppManager.getInstance().isEnabled("calendar")) {
			return;
		}
		boolean isRemind = remindEnabled != null && remindEnabled.equals("1");
		if (isClick) {
			if (isRemind) {// 闭关提醒
				// Changes only the in-memory value; saveRemindSettings persists it in onPause.
				remindEnabled = "0";
				remindSwitch.setBackgroundResource(R.drawable.ios_switch_off);
				remindTimeText.setVisibility(View.GONE);
				Analytics.onEventParam("setting_defaultnotify_tap", "on_off",
						"on_defaultnotify");
			} else {// 打开提醒
				Analytics.onEventParam("setting_defaultnotify_tap", "on_off",
						"off_defaultnotify");

				// Turning reminders on goes through a confirm dialog. remindEnabled becomes "1"
				// only inside this click listener.
				ConfirmDialog2.showWarningDialog(this, getString(R.string.open_meeting_remind),
						getString(R.string.open_meeting_remind_tips),
						getString(R.string.confirm), false, getResources().getColor(R.color.red_fb5359),
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						remindEnabled = "1";
						remindSwitch.setBackgroundResource(R.drawable.ios_switch_on);
						remindTimeText.setVisibility(View.VISIBLE);
						String[] times = getResources().getStringArray(
								R.array.meeting_remind_time);
								// A stored time shows its matching label from
								// R.array.meeting_remind_time. A value not found in
								// REMIND_TIME_VALUES leaves the label unchanged.
								if (remindTime != null) {
									int index = findTimeIndex(remindTime,
											REMIND_TIME_VALUES);
									if (index != -1) {
										remindTimeText.setText(times[index]);
									}
								} else {
									// With no stored time, index 2 is used for both the value and
									// the label, which keeps the two arrays aligned.
									String value = REMIND_TIME_VALUES[2];
									remindTimeText.setText(times[2]);
									remindTime = value;
								}
							}
						});
			}
		} else {// 初始化
			if (isRemind) {// 打开
				remindSwitch.setBackgroundResource(R.drawable.ios_switch_on);
				remindTimeText.setVisibility(View.VISIBLE);
				String[] times = getResources()
						.getStringArray(R.array.meeting_remind_time);
				// Same label lookup as the click branch, but a null time sets no default here.
				if (remindTime != null) {
					int index = findTimeIndex(remindTime, REMIND_TIME_VALUES);
					if (index != -1) {
						remindTimeText.setText(times[index]);
					}
				}
			} else {// 关闭
				remindSwitch.setBackgroundResource(R.drawable.ios_switch_off);
				remindTimeText.setVisibility(View.GONE);
			}
		}
	}

	private void showRemindTimePicker() {
		String currentValue = remindTimeText.getText().toString();
		String[] ar = getResources().getStringArray(R.array.meeting_remind_time);
		// The picker opens at the position of the label currently shown, or at 0 if no entry
		// matches it.
		int currentIndex = 0;
		for (int i = 0; i < ar.length; i++) {
			if (currentValue.equals(ar[i])) {
				currentIndex = i;
				break;
			}
		}
		new MeetingPickerDialog(this, new MeetingPickerDialog.OnRemindTimeSelectedListener() {
			@Override
			public boolean onRemindTimeSelected(String value, int index) {
				remindTimeText.setText(value);
				// The picker's index selects from REMIND_TIME_VALUES, so this relies on the two
				// arrays having the same order and length.
				remindTime = REMIND_TIME_VALUES[index];
				return false;
			}
		}, R.array.meeting_remind_time, currentIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_meeting: // 改变会议提醒状态
			updateRemindSwitch(true);
			break;
		case R.id.meeting_remind_time://提醒时间
			showRemindTimePicker();
			break;
		case R.id.schedule_authorize_add_people: //添加人
			onAddClick();
			break;
		case R.id.schedule_authorize_title: {
			// Toggles the hint section and swaps the title's trailing arrow, right when collapsed
			// and down when expanded.
			if (authorizeHintLayout.getVisibility() == View.VISIBLE) {
				authorizeHintLayout.setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				authorizeTitle.setCompoundDrawables(null, null, drawable, null);
			} else {
				authorizeHintLayout.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				authorizeTitle.setCompoundDrawables(null, null, drawable, null);
			}
			break;
		}
		}
	}

	/**
	 * 保存会议提醒设置
	 */
	private void saveRemindSettings() {
		String currentRemindEnabled = PreferenceUtil.getString(this,
				currentUserId, "meeting_remind");
		String currentRemindTime = PreferenceUtil.getString(this,
				currentUserId, "meeting_remind_time");
		// Writes only when the stored values differ, so leaving without edits does not call
		// updateAllReminders.
		if (!isSameString(currentRemindEnabled, remindEnabled)
				|| !isSameString(currentRemindTime, remindTime)) {
			PreferenceUtil.putString(this, currentUserId, "meeting_remind",
							remindEnabled);
			PreferenceUtil.putString(this, currentUserId, "meeting_remind_time",
							remindTime);
			// The effective time is "-1" whenever reminders are off. For example, enabled "0" with
			// time "15" passes "-1", while "1" with "15" passes "15".
			String time = remindEnabled != null && remindEnabled.equals("1")
					? remindTime
					: "-1";
			MeetingNotifier.updateAllReminders(time, this);
		}
	}

	/*
	 * 成员页面start
	 */

	@Override
	public ItemHolder createHolder(int type, Object object) {
		// Every grid item uses this one holder type, which matches getViewTypeCount returning 1.
		return new AuthorizeItem();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isItemEnabled(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position, Object o) {
		return 0;
	}

	@Override
	public void onAccountSelected(String account) {
		MyContactDetail.start(ScheduleSettingActivity.this, account);
	}

	@Override
	public void onAddClick() {

		// Request code 1 is the one onActivityResult handles.
		ContactFrameActivity.startSelector(this, 1, getString(R.string.select_contact), 5, true, false);
	}

	@Override
	public void onDelete(String key) {
		LoadingDialog.show(this, getString(R.string.loading));
		// The MemberRemoveEvent handler dismisses the loading dialog shown just above.
		new SingleValueTask(key).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK returns before the request code is checked.
		switch (resultCode) {
		case Activity.RESULT_OK:
			break;
		default:
			return;
		}
		switch (requestCode) {
		case 1: {
			// Collects the accids of real members (type "0") so that re-selected contacts can be
			// dropped.
			List<String> oldAccids = new ArrayList<>();
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).getType() == "0") {
					oldAccids.add(members.get(i).getAccid());
				}
			}
			@SuppressWarnings("unchecked")
			List<SelectorBean> selectorBeanList = (ArrayList<SelectorBean>) data
					.getSerializableExtra("RESULT_DATA_LIST");

			if (!oldAccids.isEmpty()) {
				Iterator<SelectorBean> iterator = selectorBeanList.iterator();
				while (iterator.hasNext()) {
					SelectorBean bean = iterator.next();
					// userId is turned into a string to compare with accids. For example, 42
					// becomes "42".
					if (oldAccids.contains(bean.getUserId() + "")) {
						iterator.remove();
					}
				}
			}
			// If every selection was already a member, no dialog or task is started.
			if (selectorBeanList != null && !selectorBeanList.isEmpty()) {
				LoadingDialog.show(this, getString(R.string.loading));
				List<String> contactAccid = new ArrayList<>();
				for (SelectorBean selectorbean : selectorBeanList) {
					contactAccid.add(selectorbean.getUserId() + "");
				}
				new StringListLoadTask(contactAccid).execute();
			}
		}
		}
	}

	/*
	 * 成员页面end
	 */

	/*
	 * 数据回调处理
	 */
	/**
	 * 加载会议成员页面数据回调
	 */
	public void onEventMainThread(final MemberLoadEvent event) {
		if (event.success) {
			final List<String> accids = event.userIds;
			// With an empty result the members list is left as it was, and only the layout is
			// updated.
			if (accids == null || accids.size() <= 0) {
				LoadingDialog.dismiss();
				updateMemberLayout();
			} else {
				authorizeHintLayout.setVisibility(View.GONE);
				memberGrid.setVisibility(View.VISIBLE);
				List<Long> userIds = new ArrayList<>();

				BuddyManager manager = BuddyManager.getInstance();
				for (int i = 0; i < accids.size(); i++) {
					// Only ids missing from BuddyManager are sent to the detail query.
					Long userId = Long.parseLong(accids.get(i));
					if (!manager.hasBuddy(userId))
						userIds.add(userId);
				}
				if (userIds.size() > 0) {
					// Both success and failure go on to setMemberList, so a failed detail query
					// still shows the members.
					CommonHelper.queryBuddyDetailByUserId(this, userIds,
							new BuddyCallback<List<Buddy>>() {
								@Override
								public void onFailure(String msg, String stack) {
									setMemberList(accids);
								}

								@Override
								public void onSuccess(List<Buddy> result) {
									setMemberList(accids);
								}
							});
				} else {
					setMemberList(accids);
				}
			}
		} else {
			LoadingDialog.dismiss();
			ToastUtil.show(this, event.message);
		}
	}

	/**
	 * Rebuilds the list from scratch and appends the two placeholders. For example, 3 accids give
	 * 5 entries.
	 */
	private void setMemberList(List<String> accids) {
		LoadingDialog.dismiss();
		members.clear();
		for (int i = 0; i < accids.size(); i++) {
			AttendeeItem attendeeItem = new AttendeeItem();
			attendeeItem.setType("0");
			attendeeItem.setAccid(accids.get(i));
			members.add(attendeeItem);
		}
		members.add(new AttendeeItem("1", null));
		members.add(new AttendeeItem("2", null));
		memberAdapter.notifyDataSetChanged();
		updateMemberLayout();
	}

	/**
	 * 添加会议成员页面数据回调
	 */
	public void onEventMainThread(final AddMembersEvent event) {
		LoadingDialog.dismiss();
		if (event.success) {
			// Removes the trailing placeholders before appending the new members and then adds
			// them back at the end. The size check keeps an empty list from throwing.
			if (members.size() >= 2) {
				members.remove(members.size() - 1);
				members.remove(members.size() - 1);
			}
			for (int i = 0; i < event.userIds.size(); i++) {
				AttendeeItem attendeeItem = new AttendeeItem();
				attendeeItem.setType("0");
				attendeeItem.setAccid(event.userIds.get(i));
				members.add(attendeeItem);
			}
			members.add(new AttendeeItem("1", null));
			members.add(new AttendeeItem("2", null));
			memberAdapter.notifyDataSetChanged();
			updateMemberLayout();
		} else {
			ToastUtil.show(this, event.message);
		}
	}

	/**
	 * 移出会议成员页面数据回调
	 */
	public void onEventMainThread(MemberRemoveEvent event) {
		LoadingDialog.dismiss();
		if (event.success) {
			for (int i = 0; i < members.size(); i++) {
				final AttendeeItem item = members.get(i);
				// Removes only the first matching member.
				if (item.getType() == "0" && item.getAccid().equals(event.userId)) {
					members.remove(i);
					break;
				}
			}

			// A size of 2 means only the placeholders remain, so delete mode is ended.
			if (members.size() == 2) {
				memberAdapter.setMode(TeamMemberAdapter.Mode.NORMAL);
			}
			memberAdapter.notifyDataSetChanged();
			updateMemberLayout();
		} else {
			ToastUtil.show(this, event.message);
		}
	}

	private void updateMemberLayout() {
		// More than two entries means at least one real member is present.
		if (members.size() > 2) {
			authorizeHintLayout.setVisibility(View.GONE);
			addPeopleButton.setVisibility(View.GONE);
			memberGrid.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.arrow_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			authorizeTitle.setCompoundDrawables(null, null, drawable, null);
		} else {
			authorizeHintLayout.setVisibility(View.VISIBLE);
			addPeopleButton.setVisibility(View.VISIBLE);
			memberGrid.setVisibility(View.GONE);
			Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			authorizeTitle.setCompoundDrawables(null, null, drawable, null);
		}
	}

	/*
	 * 数据回调处理end
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here persists switch and picker changes whenever the screen is left.
		saveRemindSettings();
	}
}
