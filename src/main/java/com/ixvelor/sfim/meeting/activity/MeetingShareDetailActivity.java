/*
 * Shows the details of a shared meeting: its name, room and time, plus required and optional
 * attendees in two single-row grids. onCreate reads the meeting id, finds the views, builds empty
 * lists and adapters, then shows a loading dialog and runs a StringListTask with the id. When a
 * MeetingLoadedEvent arrives on the main thread, the dialog closes and, on success, bindMeeting
 * sorts the joiners into the required and optional lists. refreshViews then updates the counts and
 * resizes each grid to fit. Tapping either section opens the full attendee screen, and tapping a
 * person opens their contact detail unless the account is external.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.TAdapterDelegate;
import com.ixvelor.sfim.common.adapter.TViewHolder;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingLoadedEvent;
import com.ixvelor.sfim.common.task.StringListTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingShareDetailActivity extends TActionBarActivity implements TAdapterDelegate, ParticipantItem.OnParticipantClickListener {
	private TextView meeting_time_tv;

	private TextView meeting_location_tv;

	private TextView meeting_subject_tv;

	private TeamMemberAdapter requiredAdapter;

	private TeamMemberAdapter optionalAdapter;

	private TeamInfoGridView requiredGrid;

	private TeamInfoGridView optionalGrid;

	private DisplayMetrics metrics;

	/**
	 * Set to one fifth of the screen width in pixels in findViews; resizeGrid gives each column
	 * exactly this width.
	 */
	private int columnWidth;

	/**
	 * Stays null until a successful MeetingLoadedEvent arrives; both section click handlers check
	 * it before doing anything.
	 */
	private MeetingListBean meeting;

	/**
	 * Holds every joiner of the loaded meeting, in joiner order, and is passed whole to the
	 * attendee screen from either section.
	 */
	private ArrayList<ParticipantsBean> allParticipants;

	private ArrayList<ParticipantsBean> requiredParticipants;

	private ArrayList<ParticipantsBean> optionalParticipants;

	private String meetingId;
	/**
	 * selfRequired is "Y" or "N", and selfAttendStatus is the current user's status; bindMeeting
	 * sets both only when the current account is among the joiners.
	 */
	private String selfRequired;
	private String selfAttendStatus;
	private View requiredLayout;
	private View optionalLayout;
	

	private TextView requiredCount;
	private TextView optionalCount;

	public static void start(Context context,String meetingid) {
		Intent intent = new Intent();
		intent.putExtra("meetingid", meetingid);
		intent.setClass(context, MeetingShareDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 动态调整GridView
	 */
	private void resizeGrid(TeamInfoGridView gridView, TeamMemberAdapter adapter) {
		// Lays all members out in one row: one column per member plus a fixed 55 pixels. On a
		// 1080-pixel-wide screen columnWidth is 216, so 3 members give 3 * 216 + 55 = 703 pixels
		// wide and 3 columns.
		int width = adapter.getCount() * columnWidth + 5 * 11;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps every column at exactly columnWidth instead of spreading the columns to
		// fill the width.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(adapter.getCount());
	}

	private void readMeetingId() {
		meetingId = getIntent().getStringExtra("meetingid");
	}

	private void findViews() {

		requiredLayout = findViewById(R.id.share_essential_attendee_layout);
		optionalLayout = findViewById(R.id.share_optional_attendee_layout);
		meeting_subject_tv = (TextView) findViewById(R.id.meeting_share_detail_title);
		meeting_location_tv = (TextView) findViewById(R.id.meeting_share_detail_location);
		meeting_time_tv = (TextView) findViewById(R.id.meeting_share_detail_time);
		requiredGrid = (TeamInfoGridView) findViewById(R.id.meeting_share_detail_must);
		optionalGrid = (TeamInfoGridView) findViewById(R.id.meeting_share_detail_should);
		requiredCount = (TextView) findViewById(R.id.share_essential_attendee_count);
		optionalCount = (TextView) findViewById(R.id.share_optional_attendee_count);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer division drops the remainder, so a 1081-pixel screen also gives 216.
		columnWidth = metrics.widthPixels / 5; // 每张图片宽度为屏幕宽度的1/5
	}

	/**
	 * 初始化群成员列表
	 */
	private void initGridsAndListeners() {
		// The lists start empty and are filled by bindMeeting; the adapters below are built on
		// these same list objects.
		allParticipants = new ArrayList<ParticipantsBean>();
		requiredParticipants = new ArrayList<ParticipantsBean>();
		optionalParticipants = new ArrayList<ParticipantsBean>();
		requiredAdapter = new TeamMemberAdapter(this, requiredParticipants, this, null, null);
		optionalAdapter = new TeamMemberAdapter(this, optionalParticipants, this, null, null);
		requiredAdapter.setDeptSelectListener(this);
		optionalAdapter.setDeptSelectListener(this);
		optionalGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
		requiredGrid.setSelector(com.zenrinex.avchat.R.color.transparent);
		// Once scrolling stops, the adapter is notified so the visible items are bound and drawn
		// again.
		requiredGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					requiredAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		optionalGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					optionalAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		requiredGrid.setAdapter(requiredAdapter);
		optionalGrid.setAdapter(optionalAdapter);

		optionalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both sections open the same full attendee screen. Nothing opens while meeting
				// is still null, i.e. before the load succeeds; Long.valueOf throws if a work
				// number is not numeric.
				if (meeting == null) return;
				AttendeeCatogeryActivity.start(MeetingShareDetailActivity.this,allParticipants,meetingId,Long.valueOf(meeting.getCreatorWorkNumber()),Long.valueOf(meeting.getRecorderWorkNumber()),null,"meeting_detail",meeting.isCycle(),true);
			}
		});

		requiredLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meeting == null) return;
				AttendeeCatogeryActivity.start(MeetingShareDetailActivity.this,allParticipants,meetingId,Long.valueOf(meeting.getCreatorWorkNumber()),Long.valueOf(meeting.getRecorderWorkNumber()),null,"meeting_detail",meeting.isCycle(),true);
			}
		});
	}

	private void loadMeetingDetail() {
		// The dialog is dismissed in onEventMainThread whether the load succeeds or fails.
		LoadingDialog.show(this, getString(R.string.loading), false);
		// Only the meeting id is passed in; this activity takes the loaded meeting from a
		// MeetingLoadedEvent, not from the task.
		StringListTask blt = new StringListTask(meetingId);
		blt.execute();
	}

	private void refreshViews() {
		int required = requiredParticipants.size();
		int optional = optionalParticipants.size();

		// Both counts are filled into the same total_person format string, each with its own list
		// size.
		requiredCount.setText(String.format(getString(R.string.total_person),required));
		optionalCount.setText(String.format(getString(R.string.total_person),optional));

		// Grids are only ever made visible here, never hidden, so an empty section keeps whatever
		// visibility the layout gives it.
		if(requiredParticipants.size() > 0)
			requiredGrid.setVisibility(View.VISIBLE);
		if(optionalParticipants.size() > 0)
			optionalGrid.setVisibility(View.VISIBLE);

		requiredAdapter.notifyDataSetChanged();
		optionalAdapter.notifyDataSetChanged();
		// Resizing after the notify makes each grid's width and column count match its new item
		// count.
		resizeGrid(requiredGrid, requiredAdapter);
		resizeGrid(optionalGrid, optionalAdapter);
	}
	// -----------------------------------------------
	// Adapter
	// -----------------------------------------------

	@Override
	public boolean isItemEnabled(int position) {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int row, Object data) {
		return 0;
	}

	@Override
	public TViewHolder createHolder(int viewType, Object data) {
		return new ParticipantItem(this);
	}

	@Override
	public void onParticipantSelected(String account) {
		// Accounts that start with external_ get a toast instead of a contact page.
		if (account.startsWith("external_")) {
			DialogHelper.showFinishedToast(this, getString(R.string.external_member), null);
		} else
			MyContactDetail.start(this, account);
	}

	/**
	 * 初始化会议信息和参会者信息
	 */
	public void bindMeeting() {
		// Needs a non-null meeting; the only caller shown here is the success branch of
		// onEventMainThread.
		meeting_subject_tv.setText(meeting.getMeetingName());
		// A null or empty room shows the undetermined text instead.
		meeting_location_tv.setText(TextUtils.isEmpty(meeting.getMeetingRoom()) ? getString(R.string.meeting_undetermined) : meeting.getMeetingRoom());
		Date startTime = new Date(meeting.getExpectedStartTime());
		Date endTime = new Date(meeting.getExpectedEndTime());
		// Both formats use the device's default time zone. The result reads as the start date, the
		// weekday name, a space and then the start and end times, ending for example in
		// 09:00-10:30. The end date is not shown.
		SimpleDateFormat fmtYMD = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat fmtHM = new SimpleDateFormat("HH:mm");
		StringBuffer stringBuffer = new StringBuffer(fmtYMD.format(startTime))
				.append(TimeUtils.getWeekdayName(this, startTime) + " ").append(fmtHM.format(startTime)  + "-")	.append(fmtHM.format(endTime));
		meeting_time_tv.setText(stringBuffer.toString());
		// Clearing the lists rather than replacing them keeps the adapters on the same lists and
		// stops a reload from adding duplicate entries.
		allParticipants.clear();
		requiredParticipants.clear();
		optionalParticipants.clear();
		for (int i = 0; i < meeting.joiners.size(); i++) {
			ParticipantsBean bean = meeting.joiners.get(i);
			String account = bean.getAccount();
			String attendStatus = bean.getAttendStatus();
			// Account and work number are compared as strings; the recorder flag is set no matter
			// which list the bean joins.
			if (account.equals(meeting.getRecorderWorkNumber())) {
				bean.setRecorder(true);
			}
			// The creator always joins the required list with status "Y", whatever the bean held.
			// For example, a creator with isRequired false and status "N" ends up required and
			// "Y".
			if (account.equals(meeting.getCreatorWorkNumber())) {
				bean.setCreator(true);
				bean.setRequired(true);
				attendStatus = "Y";
				requiredParticipants.add(bean);
			} else {
				if (bean.isRequired()) {
					requiredParticipants.add(bean);
				} else {
					optionalParticipants.add(bean);
				}
			}
			// Writes the possibly overridden status back, so the bean itself now carries "Y" for
			// the creator.
			bean.setAttendStatus(attendStatus);

			if (bean.getAccount().equals(AccountManager.getAccount()))
			{	selfAttendStatus = attendStatus;
				// This is read after the creator branch, so if the current user is the creator,
				// both values come out as "Y".
				selfRequired = bean.isRequired()?"Y":"N";
			}
			// Each joiner lands in allParticipants and in exactly one of the required or optional
			// lists.
			allParticipants.add(bean);
		}
		refreshViews();
	}

	// -----------------------------------------------
	// 生命周期
	// -----------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the load starts means the MeetingLoadedEvent has a subscriber when it
		// is posted.
		EventBus.getDefault().register(this);
		setContentView(R.layout.meeting_share_detail_layout);
		readMeetingId();
		findViews();
		// Order matters here. findViews supplies the views and columnWidth that
		// initGridsAndListeners uses, and the lists it creates must exist before bindMeeting fills
		// them.
		initGridsAndListeners();
		loadMeetingDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(MeetingLoadedEvent event){
		// The dialog is dismissed on either result. After a failure the fields stay empty and
		// meeting stays null, so tapping a section does nothing.
		if(LoadingDialog.isShowing()){
			LoadingDialog.dismiss();
		}
		if (event.success){
			meeting = event.meeting;
			bindMeeting();
		}
	}

}
