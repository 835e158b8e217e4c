/*
 * Shows a meeting's participants in a grid and lets members be added and removed, with a recorder
 * chosen from a bottom bar that only the creator sees. The participants list passed in through
 * start is the one list every path works on: the adapter draws it, refreshMemberLists derives the
 * other-member accounts and beans from it, and the add and delete paths edit it. Adding goes
 * onAddClick, then onActivityResult, then syncMembers; deleting goes through submitParticipant.
 * Results come back through the EventBus handlers, which show a toast, post a
 * MemberListChangeEvent, hide the loading dialog and, when an add fails, take the unconfirmed
 * beans back out. Back returns the edited list to the caller.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.eventbus.meeting.AddMeetingUsersEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DeleteUserEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MemberListChangeEvent;
import com.ixvelor.sfim.common.eventbus.meeting.RecorderChangeEvent;
import com.ixvelor.sfim.common.task.JsonArrayTask;
import com.ixvelor.sfim.common.task.JsonArraysTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.helper.BuddyFilter;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.holder.TeamMemberHolder;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberActivity extends TActionBarActivity implements HolderProvider,
		ParticipantItem.OnParticipantClickListener, TeamMemberAdapter.OnAddClickListener,
		TeamMemberAdapter.OnDeleteListener, TeamMemberHolder.OnAvatarClickListener {
	/**
	 * The adapter is built on this same list object, so edits made here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ParticipantsBean> participants;
	private boolean isCreator;
	/**
	 * Rebuilt by refreshMemberLists; holds persontype 1 accounts other than the signed-in user,
	 * and is used to skip people already chosen and to size the selection limit.
	 */
	private ArrayList<String> memberAccounts = new ArrayList<String>();
	private ArrayList<ParticipantsBean> memberBeans = new ArrayList<ParticipantsBean>();
	private String meetingId;
	private List<String> chosenAccounts;
	/**
	 * Beans inserted by the last contact selection, kept so that a failed add can remove exactly
	 * them.
	 */
	private ArrayList<ParticipantsBean> addedBeans = new ArrayList<ParticipantsBean>();
	/**
	 * Sent to the chooser and copied into MemberListChangeEvent so listeners can tell an add from
	 * a "drop".
	 */
	private final String operation="add";//选人类型

	private TeamInfoGridView memberGrid;
	private LinearLayout bottomLayout;
	private TeamMemberAdapter memberAdapter;
	private Button recorderButton;

	/**
	 * The extra keys written here must match the ones read in loadIntentExtras.
	 */
	public static void start(Activity context,
			ArrayList<ParticipantsBean> participants, boolean creatorIsMe,String meetingid) {
		Intent intent = new Intent();
		intent.putExtra("bean", participants);
		intent.putExtra("isMeetingCreator", creatorIsMe);
		intent.putExtra("meetingid", meetingid);
		intent.setClass(context, MeetingMemberActivity.class);
		context.startActivity(intent);
	}

	private void loadIntentExtras() {
		participants = (ArrayList<ParticipantsBean>) getIntent()
				.getSerializableExtra("bean");
		isCreator = getIntent().getBooleanExtra("isMeetingCreator", false);
		// A missing meeting id becomes an empty string, and syncMembers then sends nothing.
		meetingId=getIntent().hasExtra("meetingid")?getIntent().getStringExtra("meetingid"):"";
	}

	private void removeParticipant(String account) {
		if (TextUtils.isEmpty(account)) {
			return;
		}

		for (ParticipantsBean bean : participants) {
			if (bean.getAccount() != null
					&& bean.getAccount().equals(account)) {
				// Removing inside the for-each is followed at once by break, so the iterator is
				// never advanced after the change; only the first matching bean goes.
				participants.remove(bean);
				break;
			}
		}
	}

	private void initViews() {
		memberGrid = (TeamInfoGridView) findViewById(R.id.team_member_grid);
		bottomLayout = (LinearLayout) findViewById(R.id.meeting_member_bottom_layoaut);
		recorderButton = (Button) findViewById(R.id.meeting_set_recorder);
		// Non-creators lose the whole bottom bar, which also hides the recorder button.
		if (!isCreator) {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	// 单选
	private void setRecorder(String account) {
		if (participants != null) {
			if (participants.isEmpty()) {
				return;
			}
			int pos = 0;
			// Clears the flag on every persontype 1 entry and remembers where the given account
			// sits, so at most one person ends up marked as recorder.
			for (int i = 0; i < participants.size(); i++) {
				// 只是记录个人的是否是记录人
				if (participants.get(i).getPersontype() == 1) {
					if (participants.get(i).isRecorder()) {
						participants.get(i).setRecorder(false);
					}
					if (participants.get(i).getAccount().equals(account)) {
						pos = i;
					}
				}
			}
			participants.get(pos).setRecorder(true);
			memberAdapter.notifyDataSetChanged();
		}
	}

	private void setupAdapter() {
		memberAdapter = new TeamMemberAdapter(this,
				participants, this, this, this);
		memberAdapter.setDeptSelectListener(this);
		memberGrid.setAdapter(memberAdapter);

		// A finger lift while the grid is in delete mode only leaves delete mode and consumes the
		// event, so that tap does not also reach an item.
		memberGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& memberAdapter.getMode() == TeamMemberAdapter.Mode.DELETE) {
					memberAdapter.setMode(TeamMemberAdapter.Mode.NORMAL);
					memberAdapter.notifyDataSetChanged();
					return true;
				}

				return false;
			}

		});

		recorderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only persontype 1 members are offered, and 4 is the request code for that
				// screen.
				MeetingSetRecordActivity.start(MeetingMemberActivity.this,
						getNormalMembers(), 4, meetingId);
			}
		});
	}

	/**
	 * Shows the loading dialog before the request; the DeleteUserEvent handler hides it and
	 * changes the local list only once the server reports success.
	 */
	private void submitParticipant(String account) {
		showLoading();
		ParticipantsBean dropMember = null;
		for (ParticipantsBean bean : participants) {
			if (bean.getAccount() != null
					&& bean.getAccount().equals(account)) {
				dropMember = bean;
				break;
			}
		}
		if (dropMember != null) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("workNumber", dropMember.getAccount());
			// Required members are sent as "Y" and others as "N", the same rule buildMemberJson
			// uses.
			jsonObject.put("givenSign", dropMember.isRequired() ? "Y" : "N");
			jsonObject.put("userName", dropMember.getName());
			jsonObject.put("userEmail", dropMember.getEmail());
			jsonObject.put("userSign", dropMember.getUserSign());

			JSONArray jsonArray = new JSONArray();
			jsonArray.add(jsonObject);
			new JsonArraysTask(meetingId 		
					, account, jsonArray,
					null, null).execute();
		}
	}

	private void refreshMemberLists() {
		if (memberAccounts == null) {
			memberAccounts = new ArrayList<String>();
		}
		if (memberBeans == null) {
			memberBeans = new ArrayList<ParticipantsBean>();
		}
		// With a null or empty participant list both derived lists keep their earlier contents
		// instead of being cleared.
		if (participants != null && participants.size() > 0) {
			memberAccounts.clear();
			memberBeans.clear();

			for (int i = 0; i < participants.size(); i++) {
				ParticipantsBean bean = participants.get(i);
				if (bean != null && bean.getPersontype() == 1 && !bean.getAccount().equals(AccountManager.getAccount())) {//下面添加的都是普通成员,不包含自己
					String account = bean.getAccount();
					memberAccounts.add(account);
					memberBeans.add(bean);
				}
			}
		}
	}
	private ArrayList<ParticipantsBean> getNormalMembers() {
		ArrayList<ParticipantsBean> persons = new ArrayList<ParticipantsBean>();
		ParticipantsBean bean = null;
		if (participants != null && participants.size() > 0) {
			for (int i = 0; i < participants.size(); i++) {
				bean = participants.get(i);
				if (bean.getPersontype() == 1) {
					persons.add(bean);
				}
			}
		}
		return persons;
	}
	/**
	 * The returned list holds bean.clone() results, so changing the list afterwards does not
	 * change the participants list.
	 */
	private ArrayList<ParticipantsBean> cloneParticipants() {
		ArrayList<ParticipantsBean> cloneList = new ArrayList<ParticipantsBean>();

		for (ParticipantsBean bean : participants) {
			cloneList.add(bean.clone());
		}

		return cloneList;
	}

	private void removeUnconfirmedMembers() {
		for (ParticipantsBean added : addedBeans) {
			// Removal goes by reference, so only the beans added in onActivityResult are dropped.
			for (int i = participants.size() - 1; i >= 0; i--) {
				if (participants.get(i) == added) {
					participants.remove(i);
					break;
				}
			}
		}
		addedBeans.clear();
		refreshMemberLists();
		memberAdapter.notifyDataSetChanged();
	}

	private void syncMembers() {
		if (TextUtils.isEmpty(meetingId) == false) {
			showLoading();
			// Only the member array is filled; the two other arrays are sent empty, and the reply
			// arrives as an AddMeetingUsersEvent.
			new JsonArrayTask(buildMemberJson(), new JSONArray(), new JSONArray(), meetingId).execute();
		}
	}
	private JSONArray buildMemberJson() {
		JSONArray result = new JSONArray();
		ParticipantsBean memberBean = null;
		for (int i = 0; i < memberBeans.size(); i++) {
			memberBean = memberBeans.get(i);
			// The signed-in user is skipped here as well, though memberBeans already leaves that
			// account out.
			if (memberBean != null && !memberBean.getAccount().equals(AccountManager.getAccount())) {
				try {
					// 这里不需要加自己的uid
					JSONObject data = new JSONObject();
					data.put("workNumber", memberBean.getAccount());
					data.put("givenSign", memberBean.isRequired() ? "Y" : "N");
					result.add(data);
				} catch (Exception e) {
					Log.d("MeetingMemberActivity",
							Log.getStackTraceString(e));
				}
			}
		}
		return result;
	}

	private void showLoading(){
		// Any dialog already open is closed first, so only one loading dialog is on screen at a
		// time.
		if (LoadingDialog.isShowing()) {
			LoadingDialog.dismiss();
		}
		LoadingDialog.show(this, getString(R.string.loading), false);
	}
	private void hideLoading(){
		if (LoadingDialog.isShowing()) {
			LoadingDialog.dismiss();
		}
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position, Object item) {
		return 0;
	}

	@Override
	public ItemHolder createHolder(int index, Object item) {
		return new ParticipantItem(this);
	}

	@Override
	public boolean isItemEnabled(int position) {
		// Taps on items are turned off, so clicks reach only the listeners handed to the adapter.
		return false;// 不允许自行点
	}

	@Override
	public void onParticipantSelected(String account) {
		MyContactDetail.start(this, account);
	}

	@Override
	public void onAddClick() {
		refreshMemberLists();

		ContactSelectActivity.Option option = BuddyFilter
				.buildInviteOption(memberAccounts);

		option.title = getResources().getString(R.string.choose_member_title);

		// 需要控制参会者个数
		option.maxSelectNum = 500
				- memberAccounts.size();
		option.maxSelectedTip = getString(
				R.string.reach_meeting_member_capacity,
				500);
		// Gives the chooser the accounts already in the meeting so it can mark them as joined.
		option.zjAlreadyJoinUids=memberAccounts;
		// Request code 5 must match the check in onActivityResult.
		ChooseMemberActivity.start(this, option,
				5, operation);
	}

	@Override
	public void onDelete(String account) {
		submitParticipant(account);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == 5) {
			if (chosenAccounts != null) {
				chosenAccounts.clear();
			}
			chosenAccounts = data
					.getStringArrayListExtra("RESULT_DATA");
			addedBeans.clear();

			for (int i = 0; i < chosenAccounts.size(); i++) {

				// Accounts that are already members are skipped, so choosing someone twice adds no
				// duplicate bean.
				if (memberAccounts.contains(chosenAccounts.get(i)) == false) {

					ParticipantsBean temp = new ParticipantsBean(1,
							chosenAccounts.get(i), false);

					// New beans go two places before the end of the list, so the last two entries
					// stay last.
					participants.add(participants.size() - 2, temp);
					addedBeans.add(temp);

				}
			}

			// The derived lists are rebuilt before syncMembers, because buildMemberJson reads
			// memberBeans and not participants.
			refreshMemberLists();
			syncMembers();
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = getIntent();
		// The caller gets back the list as edited on this screen, under the "beanList" key.
		data.putExtra("beanList", participants);
		setResult(Activity.RESULT_OK, data);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_members);

		// title
		setTitle(R.string.attendees);
		// intent data
		loadIntentExtras();
		initViews();
		setupAdapter();
		// eventbus_need_this
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(AddMeetingUsersEvent event) {
		// The clone is taken before the change event is posted, and afterwards participants is
		// refilled from it, so whatever listeners do to the beans reached through
		// listEvent.members does not show on this screen.
		final ArrayList<ParticipantsBean> backupList = cloneParticipants();
		if (event.success) {
			Toast.makeText(this, getString(R.string.add_success), Toast
					.LENGTH_SHORT)
					.show();
			MemberListChangeEvent listEvent = new MemberListChangeEvent();
			listEvent.members = getNormalMembers();
			listEvent.operation = operation;
			listEvent.success = true;
			EventBus.getDefault().post(listEvent);
			
			participants.clear();
			participants.addAll(backupList);
			memberAdapter.notifyDataSetChanged();
		} else {
			// On failure the beans inserted by onActivityResult are taken out again and the
			// derived lists are rebuilt.
			removeUnconfirmedMembers();
			Toast.makeText(this, getString(R.string.add_failed), Toast
					.LENGTH_SHORT)
					.show();
		}
		hideLoading();
	}

	public void onEventMainThread(RecorderChangeEvent event) {
		if (event.success) {
			// A success without a recorder id leaves the current recorder flags as they are.
			if (event.recorderId != null) {
				this.setRecorder(event.recorderId);
			}
		}
	}

	public void onEventMainThread(DeleteUserEvent event) {
		if (event.success) {
			Toast.makeText(this, getString(R.string.delete_success),
					Toast.LENGTH_SHORT)
					.show();
			//成功才做修改和更新
			removeParticipant(event.account);//修改原始数据源
			final ArrayList<ParticipantsBean> backupList = cloneParticipants();//克隆一份
			refreshMemberLists();//通过这个方法更新memberAccounts
			//更新会议列表数据
			MemberListChangeEvent listEvent = new MemberListChangeEvent();
			listEvent.members = getNormalMembers();
			// Delete results are tagged "drop" so listeners can tell them from additions.
			listEvent.operation = "drop";
			listEvent.success = true;
			EventBus.getDefault().post(listEvent);
			participants.clear();
			participants.addAll(backupList);//源数据源操作completely
			memberAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, getString(R.string.delete_failed),
					Toast.LENGTH_SHORT)
					.show();
		}
		hideLoading();

	}
}
